// Stand-in for the platform's debug classes (com.mathworks.matlab.api.debug), written from their callers.
package com.mathworks.matlab.api.debug;

public class BreakpointModel<T> {
    public boolean wasThereAnError() { return false; }
    public boolean areBreakpointsLive() { return false; }
    public int getNumberOfPossibleInLineBreakpoints(int lineNumber) { return 0; }
    public java.util.Collection getBreakpointsAt(int lineNumber) { return null; }
}
