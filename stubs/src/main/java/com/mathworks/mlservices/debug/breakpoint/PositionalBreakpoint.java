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

    /** Sets the breakpoint in the engine (dbstop at its line of its file's function); the observer is not told. */
    public void set(Object observer) {
        com.mathworks.mlservices.MLExecuteServices.consoleEval("dbstop in " + functionName() + " at " + getOneBasedLineNumber());
    }

    /** Clears the breakpoint in the engine (dbclear at its line of its file's function); the observer is not told. */
    public void clear(Object observer) {
        com.mathworks.mlservices.MLExecuteServices.consoleEval("dbclear in " + functionName() + " at " + getOneBasedLineNumber());
    }

    private String functionName() {
        String name = fFile.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
