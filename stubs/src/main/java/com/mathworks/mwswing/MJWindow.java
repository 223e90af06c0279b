// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

/** An undecorated top-level window. */
public class MJWindow extends javax.swing.JWindow {

    public MJWindow(java.awt.Window owner) {
        super(owner);
    }

    public MJWindow(java.awt.Window owner, java.awt.GraphicsConfiguration config) {
        super(owner, config);
    }

    public MJWindow() {
    }
}
