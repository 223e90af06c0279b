/*
 * Reports every line as NOT_ON_STACK and keeps no listeners, so its answers never change and it
 * never sends a repaint notice.
 */
package com.mathworks.mde.editor.breakpoints;

import com.mathworks.matlab.api.debug.ExecutionDisplayAdapter;
import com.mathworks.matlab.api.debug.LineDebugState;

import java.util.EnumSet;

public class DummyExecutionDisplayAdapter implements ExecutionDisplayAdapter {

    public DummyExecutionDisplayAdapter() {
    }

    public EnumSet<LineDebugState> getLineDebugState(int lineNumber) {
        return EnumSet.of(LineDebugState.NOT_ON_STACK);
    }

    public void addListener(ExecutionDisplayAdapter.RepaintListener repaintListener) {
    }

    public void removeListener(RepaintListener repaintListener) {
    }

    public void dispose() {
    }
}
