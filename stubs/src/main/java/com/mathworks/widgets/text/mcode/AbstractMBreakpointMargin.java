// Stand-in for the platform's mcode classes (com.mathworks.widgets.text.mcode), written from their callers.
package com.mathworks.widgets.text.mcode;

/**
 * The breakpoint margin of a code view: it keeps the list of breakpoints that the view shows
 * and hands clicks and toggles on to the subclass's set and clear operations.
 */
public class AbstractMBreakpointMargin<T extends com.mathworks.matlab.api.debug.Breakpoint> implements com.mathworks.matlab.api.debug.BreakpointMargin<T> {
    private com.mathworks.matlab.api.editor.Editor fEditor;
    private com.mathworks.widgets.SyntaxTextPaneMultiView fView;
    private com.mathworks.widgets.text.mcode.CmdManager fCmdManager;
    private java.util.List<T> fViewBreakpoints = new java.util.ArrayList<T>();
    private com.mathworks.matlab.api.debug.BreakpointModel fModel;
    private com.mathworks.matlab.api.debug.ContextMenuListener fContextMenuListener;
    private boolean fActive;

    /** A listener that repaints the margin whenever the list it listens to changes. */
    public ca.odell.glazedlists.event.ListEventListener createBreakpointsRepaintListener() {
        return new ca.odell.glazedlists.event.ListEventListener<Object>() {
            public void listChanged(ca.odell.glazedlists.event.ListEvent<Object> e) {
                repaintAll();
            }
        };
    }

    /** The list (of breakpoints) that the margin shows from now on. */
    @SuppressWarnings("unchecked")
    public void setViewBreakpointList(java.lang.Object breakpoints) {
        fViewBreakpoints = (java.util.List<T>) breakpoints;
        repaintAll();
    }
    public com.mathworks.widgets.text.mcode.CmdManager getCmdManager() { return fCmdManager; }
    public java.lang.Object getSyntaxPane() { return fView; }

    public java.lang.Object getContextMenuListener() {
        if (fContextMenuListener == null) fContextMenuListener = createContextMenuListener();
        return fContextMenuListener;
    }

    public com.mathworks.matlab.api.debug.BreakpointModel getBreakpointModel() {
        if (fModel == null) fModel = createBreakpointModel();
        return fModel;
    }
    public com.mathworks.matlab.api.editor.Editor getEditor() { return fEditor; }
    public java.util.List getViewBreakpointList() { return fViewBreakpoints; }

    /** Redraws the code view that the margin belongs to, with its margin views. */
    public void repaintAll() {
        if (fView != null) fView.repaint();
        for (java.awt.Component c : fViews.values()) c.repaint();
    }

    /** The margin views, one per text view, made by createBreakpointView. */
    private final java.util.Map<com.mathworks.matlab.api.debug.ViewProviderKey, java.awt.Component> fViews = new java.util.HashMap<>();
    private final com.mathworks.matlab.api.debug.ViewProvider fViewProvider = new com.mathworks.matlab.api.debug.ViewProvider() {
        public java.awt.Component getView(com.mathworks.matlab.api.debug.ViewProviderKey key) {
            return fViews.computeIfAbsent(key, k -> (java.awt.Component) createBreakpointView(k));
        }

        public java.awt.Component clearView(com.mathworks.matlab.api.debug.ViewProviderKey key) {
            return fViews.remove(key);
        }
    };
    public AbstractMBreakpointMargin() { }

    public AbstractMBreakpointMargin(com.mathworks.matlab.api.editor.Editor editor, com.mathworks.widgets.SyntaxTextPaneMultiView view, com.mathworks.widgets.text.mcode.CmdManager cmdManager) {
        fEditor = editor;
        fView = view;
        fCmdManager = cmdManager;
        fActive = true;
        if (view != null) view.addToLeftPanel(fViewProvider, java.awt.BorderLayout.WEST);
    }
    protected com.mathworks.widgets.editor.breakpoints.BreakpointView createBreakpointView(com.mathworks.matlab.api.debug.ViewProviderKey key) { return null; }
    protected com.mathworks.matlab.api.debug.BreakpointModel createBreakpointModel() { return null; }
    protected com.mathworks.matlab.api.debug.ContextMenuListener createContextMenuListener() { return null; }
    public boolean isActive() { return fActive; }
    public void dispose() {
        fActive = false;
        if (fView != null) fView.removeFromLeftPanel(fViewProvider);
    }
    public void setLive(boolean live) {  }
    public void clearBreakpointInMatlabOrInView(T breakpoint) {  }
    public void setBreakpointInMatlabOrInView(int lineNumber) {  }

    /** Clears the breakpoint (in the engine when the margin is live, else in the view). */
    public void clearBreakpoint(T breakpoint) { clearBreakpointInMatlabOrInView(breakpoint); }

    /** Sets a breakpoint at zero-based line lineNumber. */
    public void setBreakpoint(int lineNumber) { setBreakpointInMatlabOrInView(lineNumber); }

    /** A click on the margin at zero-based line lineNumber: the context menu listener decides, else a breakpoint is set or those there cleared. */
    public void toggle(int lineNumber) {
        Object listener = getContextMenuListener();
        if (listener != null) {
            ((com.mathworks.matlab.api.debug.ContextMenuListener) listener).respondToClick(lineNumber);
            return;
        }
        java.util.List<T> onLine = new java.util.ArrayList<T>();
        for (T b : fViewBreakpoints) if (b.getZeroBasedLineNumber() == lineNumber) onLine.add(b);
        if (onLine.isEmpty()) setBreakpoint(lineNumber);
        else for (T b : onLine) clearBreakpoint(b);
    }
}
