// Stand-in for the platform's breakpoint classes (com.mathworks.mlservices.debug.breakpoint), written from their callers.
package com.mathworks.mlservices.debug.breakpoint;

public class GlobalBreakpointState {
    public static boolean isInitialized() { return false; }
    public static int getBitwiseState() { return 0; }
}
