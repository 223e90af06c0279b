// Stand-in for the platform's debug classes (com.mathworks.matlab.api.debug), written from their callers.
package com.mathworks.matlab.api.debug;

public interface BreakpointMargin<T> {
    default void clearBreakpoint(java.lang.Object a0) {  }
    default void setBreakpoint(int a0) {  }
    default void toggle(int a0) {  }
    default boolean isActive() { return false; }
    default void dispose() {  }
}
