// Stand-in for the platform's breakpoint services (com.mathworks.mlservices.debug.breakpoint): a breakpoint at a line of a file.
package com.mathworks.mlservices.debug.breakpoint;

public class PositionalBreakpoint implements com.mathworks.matlab.api.debug.Breakpoint {
    protected final int fZeroBasedLineNumber;
    protected final java.io.File fFile;

    public PositionalBreakpoint(int zeroBasedLineNumber, java.io.File file) {
        fZeroBasedLineNumber = zeroBasedLineNumber;
        fFile = file;
    }

    public int getZeroBasedLineNumber() { return fZeroBasedLineNumber; }
    public int getOneBasedLineNumber() { return fZeroBasedLineNumber + 1; }
    public java.io.File getFile() { return fFile; }
}
