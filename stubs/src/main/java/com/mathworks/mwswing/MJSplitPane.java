// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class MJSplitPane extends javax.swing.JSplitPane {

    public MJSplitPane() {
    }

    public MJSplitPane(int orientation) {
        super(orientation);
    }

    public MJSplitPane(int orientation, java.awt.Component left, java.awt.Component right) {
        super(orientation, left, right);
    }
    public MJSplitPane(int orientation, boolean continuous, java.awt.Component left, java.awt.Component right) { super(orientation, continuous, left, right); }
}
