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

    public MJDialog(java.awt.Dialog owner, String title) {
        super(owner, title);
    }

    public MJDialog(java.awt.Dialog owner) {
        super(owner);
    }

    public MJDialog(java.awt.Dialog owner, String title, boolean modal) {
        super(owner, title, modal);
    }
    /**
     * This stub ignores the flag; Escape gets no handling here.
     */
    public void setCloseOnEscapeEnabled(boolean enabled) {  }


    public MJDialog(java.awt.Dialog owner, boolean modal) {
        super(owner, modal);
    }

    /** The component that takes the focus when the dialog opens. */
    public void setFocusTarget(javax.swing.JComponent target) {
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowOpened(java.awt.event.WindowEvent e) {
                if (target != null) target.requestFocusInWindow();
            }
        });
    }
}
