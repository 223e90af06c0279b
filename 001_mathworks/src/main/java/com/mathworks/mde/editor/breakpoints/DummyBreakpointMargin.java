/*
 * Shows a breakpoint margin background in the editor's left panel but ignores every request to
 * set, clear, toggle or go live, and always reports itself inactive. The constructor adds the view
 * and dispose removes it, so those two calls pair up for each instance.
 */
package com.mathworks.mde.editor.breakpoints;

import com.mathworks.matlab.api.debug.Breakpoint;
import com.mathworks.matlab.api.debug.BreakpointMargin;
import com.mathworks.matlab.api.debug.ViewProvider;
import com.mathworks.widgets.SyntaxTextPaneMultiView;

import java.awt.BorderLayout;

public class DummyBreakpointMargin implements BreakpointMargin<Breakpoint> {
    private final SyntaxTextPaneMultiView fSyntaxPane;
    private final ViewProvider fBreakpointMarginViewProvider;

    public DummyBreakpointMargin(SyntaxTextPaneMultiView syntaxTextPaneMultiView) {
        fSyntaxPane = syntaxTextPaneMultiView;
        fBreakpointMarginViewProvider = new DummyBreakpointViewProvider(syntaxTextPaneMultiView);
        // The same provider instance must be handed to removeFromLeftPanel in dispose, which is
        // why it is kept in a field rather than rebuilt there.
        fSyntaxPane.addToLeftPanel(fBreakpointMarginViewProvider, BorderLayout.WEST);
    }

    public void setBreakpoint(int lineNumber) {
    }

    public void clearBreakpoint(Breakpoint breakpoint) {
    }

    public void toggle(int lineNumber) {
    }

    public void setLive(boolean b) {
    }

    public void dispose() {
        fSyntaxPane.removeFromLeftPanel(fBreakpointMarginViewProvider);
    }

    public boolean isActive() {
        return false;
    }
}
