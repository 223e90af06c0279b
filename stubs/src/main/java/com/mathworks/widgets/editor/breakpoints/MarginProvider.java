// Stand-in for the platform's breakpoints classes (com.mathworks.widgets.editor.breakpoints), written from their callers.
package com.mathworks.widgets.editor.breakpoints;

public interface MarginProvider {
    default boolean isApplicable(com.mathworks.matlab.api.editor.Editor editor) { return false; }
    default com.mathworks.matlab.api.debug.BreakpointMargin<? extends com.mathworks.matlab.api.debug.Breakpoint> buildMargin(com.mathworks.matlab.api.editor.Editor editor, com.mathworks.widgets.SyntaxTextPaneMultiView view) { return null; }
    default com.mathworks.matlab.api.debug.ExecutionDisplayAdapter buildExecutionAdapter(com.mathworks.matlab.api.editor.Editor editor) { return null; }
}
