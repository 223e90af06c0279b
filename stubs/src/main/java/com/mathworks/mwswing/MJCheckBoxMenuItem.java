// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class MJCheckBoxMenuItem extends javax.swing.JCheckBoxMenuItem {

    public MJCheckBoxMenuItem() {
    }

    public MJCheckBoxMenuItem(String text) {
        super(text);
    }

    public MJCheckBoxMenuItem(javax.swing.Action action) {
        super(action);
    }
}
