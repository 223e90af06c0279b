// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class MJRadioButtonMenuItem extends javax.swing.JRadioButtonMenuItem {

    public MJRadioButtonMenuItem() {
    }

    public MJRadioButtonMenuItem(String text) {
        super(text);
    }

    public MJRadioButtonMenuItem(javax.swing.Action action) {
        super(action);
    }
}
