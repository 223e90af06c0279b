// Stand-in for the platform's breakpoints classes (com.mathworks.widgets.editor.breakpoints), written from their callers.
package com.mathworks.widgets.editor.breakpoints;

public class BreakpointView<T> {
    /** The margin's background, beside a text pane. */
    public static class Background extends javax.swing.JPanel {
        public Background() { setPreferredSize(new java.awt.Dimension(16, 0)); }
        public Background(com.mathworks.widgets.text.STPInterface pane) { this(); }
    }
    public BreakpointView() { }
    public BreakpointView(java.lang.Object a0, java.lang.Object a1, java.lang.Object a2, java.lang.Object a3, com.mathworks.matlab.api.debug.ViewProviderKey a4, java.lang.Object a5, com.mathworks.matlab.api.debug.BreakpointMarginPopUpMenu a6) { }
}
