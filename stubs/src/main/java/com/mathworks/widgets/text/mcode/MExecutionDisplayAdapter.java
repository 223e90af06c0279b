// Stand-in for the platform's mcode classes (com.mathworks.widgets.text.mcode), written from their callers.
package com.mathworks.widgets.text.mcode;

public class MExecutionDisplayAdapter {
    public void setCurrentLine(int a0) {  }
    public void firePaintNeededEvent() {  }
    public java.lang.Object getCurrentLine() { return null; }
    public void setIsAfterLine(boolean a0) {  }
    public java.lang.Object getStackLines() { return null; }
    public java.util.Collection getLineDebugState(int a0) { return null; }
    public static void addListener(com.mathworks.matlab.api.debug.ExecutionDisplayAdapter.RepaintListener a0) {  }
    public void removeListener(com.mathworks.matlab.api.debug.ExecutionDisplayAdapter.RepaintListener a0) {  }
    public void dispose() {  }
}
