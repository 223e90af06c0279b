// Stand-in for the platform's widgets classes (com.mathworks.widgets), written from their callers.
package com.mathworks.widgets;

public class LightweightWindow extends javax.swing.JWindow {
    /** The dialog that shows the content (made by the constructor that takes an owner frame and a status bar). */
    private javax.swing.JDialog fDialog;
    public javax.swing.JDialog getWindow() { return fDialog; }
    public LightweightWindow() { }
    public LightweightWindow(com.mathworks.mwswing.MJFrame a0, java.lang.String a1, com.mathworks.mwswing.MJPanel a2, java.lang.Object a3, boolean a4) { }
    /** A titled dialog of the owner frame with the panel above the status bar. */
    public LightweightWindow(java.awt.Frame owner, java.lang.String title, com.mathworks.mwswing.MJPanel panel, javax.swing.JComponent statusBar) {
        fDialog = new javax.swing.JDialog(owner, title);
        fDialog.getContentPane().add(panel, java.awt.BorderLayout.CENTER);
        if (statusBar != null) fDialog.getContentPane().add(statusBar, java.awt.BorderLayout.SOUTH);
    }
}
