// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class MJTree extends javax.swing.JTree {

    public MJTree() {
    }

    public MJTree(javax.swing.tree.TreeModel model) {
        super(model);
    }

    public MJTree(javax.swing.tree.TreeNode root) {
        super(root);
    }

    /** Shows a cell's full text in a tooltip when the cell is cut off. */
    public void setCellViewerEnabled(boolean enabled) {
        putClientProperty("cellViewerEnabled", Boolean.valueOf(enabled));
        if (enabled) javax.swing.ToolTipManager.sharedInstance().registerComponent(this);
    }

    private java.awt.event.MouseListener fRightSelector;

    /** When on, a right press selects the row under the mouse (unless it is already selected). */
    public void setRightSelectionEnabled(boolean enabled) {
        if (enabled && fRightSelector == null) {
            fRightSelector = new java.awt.event.MouseAdapter() {
                public void mousePressed(java.awt.event.MouseEvent e) {
                    if (!javax.swing.SwingUtilities.isRightMouseButton(e)) return;
                    int row = getRowForLocation(e.getX(), e.getY());
                    if (row >= 0 && !isRowSelected(row)) setSelectionRow(row);
                }
            };
            addMouseListener(fRightSelector);
        } else if (!enabled && fRightSelector != null) {
            removeMouseListener(fRightSelector);
            fRightSelector = null;
        }
    }
}
