// Stand-in for the platform's Swing wrappers (com.mathworks.mwswing): the menu bar, written from its callers.
package com.mathworks.mwswing;

/** A menu bar. */
public class MJMenuBar extends javax.swing.JMenuBar {
    public MJMenuBar() {
    }

    /** Empties the bar. */
    public void dispose() {
        removeAll();
    }
}
