// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class MJMenu extends javax.swing.JMenu {

    public MJMenu() {
    }

    public MJMenu(String text) {
        super(text);
    }

    public MJMenu(javax.swing.Action action) {
        super(action);
    }

    /** Removes the items, before the menu is dropped. */
    public void dispose() {
        removeAll();
    }
}
