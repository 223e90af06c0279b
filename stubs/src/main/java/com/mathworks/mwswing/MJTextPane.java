// Stand-in for the platform's Swing wrappers (com.mathworks.mwswing): the styled text pane, written from its callers.
package com.mathworks.mwswing;

/** A styled text pane. */
public class MJTextPane extends javax.swing.JTextPane {
    public MJTextPane() {
    }

    public MJTextPane(javax.swing.text.StyledDocument doc) {
        super(doc);
    }
}
