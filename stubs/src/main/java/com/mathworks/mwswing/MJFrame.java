// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class MJFrame extends javax.swing.JFrame {

    public MJFrame() {
    }

    public MJFrame(String title) {
        super(title);
    }

    /** The MJFrame that holds the component, or null. */
    public static MJFrame getFrame(java.awt.Component c) {
        java.awt.Window w = c == null ? null : (c instanceof java.awt.Window ? (java.awt.Window) c : javax.swing.SwingUtilities.getWindowAncestor(c));
        return w instanceof MJFrame ? (MJFrame) w : null;
    }

    /** A native window handle does not exist in this stand-in. */
    public long getHWnd() {
        return 0;
    }
    public void setCloseOnEscapeEnabled(boolean enabled) {  }
}
