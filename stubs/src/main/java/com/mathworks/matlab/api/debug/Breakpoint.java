// Stand-in for the platform's debugger API (com.mathworks.matlab.api.debug): a breakpoint at a line.
package com.mathworks.matlab.api.debug;

public interface Breakpoint {
    int getZeroBasedLineNumber();
    /** Whether the engine stops at the breakpoint (a disabled one stays in place without stopping). */
    default boolean isEnabled() { return true; }
}
