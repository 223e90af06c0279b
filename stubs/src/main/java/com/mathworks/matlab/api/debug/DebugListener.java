// Stand-in for the platform's debug classes (com.mathworks.matlab.api.debug), written from their callers.
package com.mathworks.matlab.api.debug;

public interface DebugListener<T> {
    default void breakpointsAdded(java.util.Collection<T> a0) {  }
    default void breakpointsRemoved(java.util.Collection<T> a0) {  }
    default void breakpointHit(int a0, java.io.File a1) {  }
    default void errorInBreakpointExpression(int a0, java.io.File a1, java.lang.String a2) {  }
    default void breakpointsCleared() {  }
}
