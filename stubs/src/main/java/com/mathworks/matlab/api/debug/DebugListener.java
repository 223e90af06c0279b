// Stand-in for the platform's debug classes (com.mathworks.matlab.api.debug), written from their callers.
package com.mathworks.matlab.api.debug;

public interface DebugListener<T> {
    default void breakpointsAdded(java.util.Collection<T> breakpoints) {  }
    default void breakpointsRemoved(java.util.Collection<T> breakpoints) {  }
    default void breakpointHit(int lineNumber, java.io.File file) {  }
    default void errorInBreakpointExpression(int lineNumber, java.io.File file, java.lang.String message) {  }
    default void breakpointsCleared() {  }
}
