// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class MJScrollBar extends javax.swing.JScrollBar {

    public MJScrollBar() {
    }

    public MJScrollBar(int orientation) {
        super(orientation);
    }
}
