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

    /** Whether an item too wide for the list shows in full as the tooltip over it. */
    public void setCellViewerEnabled(boolean enabled) {
        putClientProperty("cellViewerEnabled", Boolean.valueOf(enabled));
        if (enabled) {
            javax.swing.ToolTipManager.sharedInstance().registerComponent(this);
        }
    }
}
