// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class MJRadioButton extends javax.swing.JRadioButton {

    public MJRadioButton() {
    }

    public MJRadioButton(String text) {
        super(text);
    }

    public MJRadioButton(String text, boolean selected) {
        super(text, selected);
    }

    public MJRadioButton(javax.swing.Action action) {
        super(action);
    }
}
