// Stand-in for the platform's debug classes (com.mathworks.matlab.api.debug), written from their callers.
package com.mathworks.matlab.api.debug;

public interface BreakpointMargin<T extends Breakpoint> {
    default void clearBreakpoint(T breakpoint) {  }
    default void clearBreakpointInMatlabOrInView(T breakpoint) {  }
    default void setBreakpoint(int lineNumber) {  }
    default void toggle(int lineNumber) {  }
    default boolean isActive() { return false; }
    default void dispose() {  }
}
