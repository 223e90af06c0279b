// Stand-in for the platform's breakpoint classes (com.mathworks.mlservices.debug.breakpoint), written from their callers.
package com.mathworks.mlservices.debug.breakpoint;

public class GlobalBreakpoint {
    private final String fCondition;
    private GlobalBreakpoint(String condition) { fCondition = condition; }
    public static GlobalBreakpoint createIfError() { return new GlobalBreakpoint("error"); }
    public static GlobalBreakpoint createIfCaughtError() { return new GlobalBreakpoint("caught error"); }
    public static GlobalBreakpoint createIfWarning() { return new GlobalBreakpoint("warning"); }
    public static GlobalBreakpoint createIfNanInf() { return new GlobalBreakpoint("naninf"); }
    public String getCondition() { return fCondition; }
    /** Sets or clears "stop if" for the condition in the engine: dbstop if / dbclear if. */
    public void apply(boolean on, Object identifier) {
        try {
            com.mathworks.jmi.Matlab.mtEval((on ? "dbstop if " : "dbclear if ") + fCondition, 0);
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
    }
}
