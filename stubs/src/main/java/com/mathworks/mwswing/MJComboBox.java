// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class MJComboBox extends javax.swing.JComboBox {

    public MJComboBox() {
    }

    public MJComboBox(Object[] items) {
        super(items);
    }

    public MJComboBox(java.util.Vector items) {
        super(items);
    }

    public MJComboBox(javax.swing.ComboBoxModel model) {
        super(model);
    }
    public void dispose() {  }

    public MJComboBox(java.util.List items) {
        super(new java.util.Vector(items));
    }
}
