// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class MJDialog extends javax.swing.JDialog {

    public MJDialog() {
    }

    public MJDialog(java.awt.Frame owner) {
        super(owner);
    }

    public MJDialog(java.awt.Frame owner, boolean modal) {
        super(owner, modal);
    }

    public MJDialog(java.awt.Frame owner, String title) {
        super(owner, title);
    }

    public MJDialog(java.awt.Frame owner, String title, boolean modal) {
        super(owner, title, modal);
    }

    public MJDialog(java.awt.Dialog owner) {
        super(owner);
    }

    public MJDialog(java.awt.Dialog owner, String title, boolean modal) {
        super(owner, title, modal);
    }
    public void setCloseOnEscapeEnabled(boolean a0) {  }
    public java.lang.Object setFocusTarget(com.mathworks.mwswing.MJTextField a0) { return null; }
}
