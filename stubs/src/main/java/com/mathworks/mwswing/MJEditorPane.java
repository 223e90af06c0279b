// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class MJEditorPane extends javax.swing.JEditorPane {

    public MJEditorPane() {
    }

    public MJEditorPane(String type, String text) {
        super(type, text);
    }

    /** The colour of the text, HTML text included. */
    public void setFontColor(java.awt.Color color) {
        putClientProperty(HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        setForeground(color);
    }

    public void setBackgroundColor(java.awt.Color color) {
        setBackground(color);
    }
}
