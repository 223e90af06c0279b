// Stand-in for the platform's breakpoints classes (com.mathworks.widgets.editor.breakpoints), written from their callers.
package com.mathworks.widgets.editor.breakpoints;

public interface MarginProvider {
    default boolean isApplicable(com.mathworks.matlab.api.editor.Editor a0) { return false; }
    default com.mathworks.matlab.api.debug.BreakpointMargin<? extends com.mathworks.matlab.api.debug.Breakpoint> buildMargin(com.mathworks.matlab.api.editor.Editor a0, com.mathworks.widgets.SyntaxTextPaneMultiView a1) { return null; }
    default com.mathworks.matlab.api.debug.ExecutionDisplayAdapter buildExecutionAdapter(com.mathworks.matlab.api.editor.Editor a0) { return null; }
}
