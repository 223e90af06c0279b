// Stand-in for the platform's mcode classes (com.mathworks.widgets.text.mcode), written from their callers.
package com.mathworks.widgets.text.mcode;

public class AbstractMBreakpointMargin<T extends com.mathworks.matlab.api.debug.Breakpoint> implements com.mathworks.matlab.api.debug.BreakpointMargin<T> {
    public ca.odell.glazedlists.event.ListEventListener createBreakpointsRepaintListener() { return null; }
    public void setViewBreakpointList(java.lang.Object a0) {  }
    public com.mathworks.widgets.text.mcode.CmdManager getCmdManager() { return null; }
    public java.lang.Object getSyntaxPane() { return null; }
    public java.lang.Object getContextMenuListener() { return null; }
    public com.mathworks.matlab.api.debug.BreakpointModel getBreakpointModel() { return null; }
    public com.mathworks.matlab.api.editor.Editor getEditor() { return null; }
    public java.util.List getViewBreakpointList() { return null; }
    public void repaintAll() {  }
    public AbstractMBreakpointMargin() { }
    public AbstractMBreakpointMargin(com.mathworks.matlab.api.editor.Editor a0, com.mathworks.widgets.SyntaxTextPaneMultiView a1, com.mathworks.widgets.text.mcode.CmdManager a2) { }
    protected com.mathworks.widgets.editor.breakpoints.BreakpointView createBreakpointView(com.mathworks.matlab.api.debug.ViewProviderKey a0) { return null; }
    protected com.mathworks.matlab.api.debug.BreakpointModel createBreakpointModel() { return null; }
    protected com.mathworks.matlab.api.debug.ContextMenuListener createContextMenuListener() { return null; }
    public void dispose() {  }
    public void setLive(boolean a0) {  }
    public void clearBreakpointInMatlabOrInView(T a0) {  }
    public void setBreakpointInMatlabOrInView(int a0) {  }
    public void clearBreakpoint(T a0) {  }
    public void toggle(int a0) {  }
}
