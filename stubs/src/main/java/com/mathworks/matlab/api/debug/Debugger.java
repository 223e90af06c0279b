// Stand-in for the platform's debug classes (com.mathworks.matlab.api.debug), written from their callers.
package com.mathworks.matlab.api.debug;

public interface Debugger<T0, T1> {
    com.mathworks.widgets.glazedlists.DisposableList getBreakpoints(java.io.File file);
    void clearBreakpoint(T0 breakpoint);
}
