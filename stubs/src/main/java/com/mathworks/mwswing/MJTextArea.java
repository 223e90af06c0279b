// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class MJTextArea extends javax.swing.JTextArea {

    public MJTextArea() {
    }

    public MJTextArea(int rows, int columns) {
        super(rows, columns);
    }

    public MJTextArea(String text) {
        super(text);
    }
}
