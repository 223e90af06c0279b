/*
 * Provides the breakpoint margin and execution display for MATLAB code editors. isApplicable
 * rejects a null editor with an exception, then accepts MATLAB code files or buffers. buildMargin
 * returns a DummyBreakpointMargin placeholder while the storage location is a
 * FutureFileStorageLocation and a MatlabBreakpointMarginImpl otherwise, and buildExecutionAdapter
 * wraps the editor in a new MatlabExecutionDisplayAdapter.
 */
package com.mathworks.mde.editor.plugins.matlab;

import com.mathworks.matlab.api.debug.Breakpoint;
import com.mathworks.matlab.api.debug.BreakpointMargin;
import com.mathworks.matlab.api.debug.ExecutionDisplayAdapter;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mde.editor.MatlabExecutionDisplayAdapter;
import com.mathworks.mde.editor.breakpoints.DummyBreakpointMargin;
import com.mathworks.widgets.SyntaxTextPaneMultiView;
import com.mathworks.widgets.datamodel.FutureFileStorageLocation;
import com.mathworks.widgets.editor.breakpoints.MarginProvider;

import org.apache.commons.lang.Validate;

public class MatlabMarginProvider implements MarginProvider {
    @Override
    public boolean isApplicable(final Editor editor) {
        // Validate.notNull throws IllegalArgumentException with this message when the editor is
        // null.
        Validate.notNull(editor, "'editor' cannot be null");
        return MatlabPluginUtils.isMatlabCodeFileOrBuffer(editor);

    }

    @Override
    public BreakpointMargin<? extends Breakpoint> buildMargin(final Editor editor, final SyntaxTextPaneMultiView view) {
        // files that are not yet on disk get a placeholder margin
        return (editor.getStorageLocation() instanceof FutureFileStorageLocation) ? new DummyBreakpointMargin(view) :
                new MatlabBreakpointMarginImpl(editor, view);
    }

    @Override
    public ExecutionDisplayAdapter buildExecutionAdapter(final Editor editor)
    {
        return new MatlabExecutionDisplayAdapter(editor);
    }
}
