// Stand-in for the platform's mcode classes (com.mathworks.widgets.text.mcode), written from their callers.
package com.mathworks.widgets.text.mcode;

public class MExecutionDisplayAdapter implements com.mathworks.matlab.api.debug.ExecutionDisplayAdapter {
    private int fCurrentLine = -1;
    private boolean fAfterLine;
    private final java.util.List<Integer> fStackLines = new java.util.ArrayList<Integer>();
    private final java.util.List<com.mathworks.matlab.api.debug.ExecutionDisplayAdapter.RepaintListener> fListeners = new java.util.concurrent.CopyOnWriteArrayList<>();
    public void setCurrentLine(int line) { fCurrentLine = line; }
    public void firePaintNeededEvent() { for (com.mathworks.matlab.api.debug.ExecutionDisplayAdapter.RepaintListener l : fListeners) l.repaintNeeded(); }
    public int getCurrentLine() { return fCurrentLine; }
    public void setIsAfterLine(boolean after) { fAfterLine = after; }
    public java.util.List<Integer> getStackLines() { return fStackLines; }
    /** The current line shows the execution arrow; the other lines of the stack show the stack arrow. */
    public java.util.EnumSet<com.mathworks.matlab.api.debug.LineDebugState> getLineDebugState(int lineNumber) {
        if (lineNumber == fCurrentLine) return java.util.EnumSet.of(fAfterLine ? com.mathworks.matlab.api.debug.LineDebugState.EXITING_STACK
                : com.mathworks.matlab.api.debug.LineDebugState.TOP_OF_STACK);
        return java.util.EnumSet.of(fStackLines.contains(lineNumber) ? com.mathworks.matlab.api.debug.LineDebugState.IN_STACK
                : com.mathworks.matlab.api.debug.LineDebugState.NOT_ON_STACK);
    }
    public void addListener(com.mathworks.matlab.api.debug.ExecutionDisplayAdapter.RepaintListener l) { fListeners.add(l); }
    public void removeListener(com.mathworks.matlab.api.debug.ExecutionDisplayAdapter.RepaintListener l) { fListeners.remove(l); }
    public void dispose() {  }
}
