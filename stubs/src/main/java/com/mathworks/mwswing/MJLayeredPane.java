// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class MJLayeredPane extends javax.swing.JLayeredPane {

    public MJLayeredPane() {
    }
}
