// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class MJCheckBox extends javax.swing.JCheckBox {

    public MJCheckBox() {
    }

    public MJCheckBox(String text) {
        super(text);
    }

    public MJCheckBox(String text, boolean selected) {
        super(text, selected);
    }

    public MJCheckBox(javax.swing.Action action) {
        super(action);
    }
}
