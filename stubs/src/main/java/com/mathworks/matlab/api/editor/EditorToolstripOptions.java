// Stand-in for the platform's editor classes (com.mathworks.matlab.api.editor), written from their callers.
package com.mathworks.matlab.api.editor;

public class EditorToolstripOptions {
    public EditorToolstripOptions() { }
    public EditorToolstripOptions(boolean a0, boolean a1) { }
    public boolean getDebuggingState() { return false; }
    public boolean getBusyState() { return false; }
}
