// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class MJList extends javax.swing.JList {

    public MJList() {
    }

    public MJList(javax.swing.ListModel model) {
        super(model);
    }

    public MJList(Object[] items) {
        super(items);
    }

    public MJList(java.util.Vector<?> items) {
        super(items);
    }
}
