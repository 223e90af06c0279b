// Stand-in for the platform's editor classes (com.mathworks.matlab.api.editor), written from their callers.
package com.mathworks.matlab.api.editor;

public class EditorToolstripOptions {
    private final boolean fBusy, fDebugging;
    public EditorToolstripOptions() { this(false, false); }
    /** The state the toolstrip shows: the engine busy, and stopped in the debugger. */
    public EditorToolstripOptions(boolean busy, boolean debugging) { fBusy = busy; fDebugging = debugging; }
    public boolean getDebuggingState() { return fDebugging; }
    public boolean getBusyState() { return fBusy; }
}
