// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class MJTabbedPane extends javax.swing.JTabbedPane {

    public MJTabbedPane() {
    }

    public MJTabbedPane(int placement) {
        super(placement);
    }
}
