// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class MJScrollPane extends javax.swing.JScrollPane {

    private boolean fAnchored;
    private java.awt.event.AdjustmentListener fAnchor;

    public MJScrollPane() {
    }

    public MJScrollPane(java.awt.Component view) {
        super(view);
    }

    public MJScrollPane(int vsbPolicy, int hsbPolicy) {
        super(vsbPolicy, hsbPolicy);
    }

    public MJScrollPane(java.awt.Component view, int vsbPolicy, int hsbPolicy) {
        super(view, vsbPolicy, hsbPolicy);
    }

    /** Keeps the view scrolled to the bottom as it grows, until detachFromBottom. */
    public void anchorToBottom() {
        fAnchored = true;
        if (fAnchor == null) {
            fAnchor = new java.awt.event.AdjustmentListener() {
                public void adjustmentValueChanged(java.awt.event.AdjustmentEvent e) {
                    if (fAnchored && !e.getValueIsAdjusting()) {
                        javax.swing.BoundedRangeModel m = getVerticalScrollBar().getModel();
                        if (m.getValue() + m.getExtent() < m.getMaximum()) m.setValue(m.getMaximum() - m.getExtent());
                    }
                }
            };
            getVerticalScrollBar().addAdjustmentListener(fAnchor);
        }
        javax.swing.BoundedRangeModel m = getVerticalScrollBar().getModel();
        m.setValue(m.getMaximum() - m.getExtent());
    }

    public void detachFromBottom() {
        fAnchored = false;
    }

    public boolean isAtBottom() {
        javax.swing.BoundedRangeModel m = getVerticalScrollBar().getModel();
        return m.getValue() + m.getExtent() >= m.getMaximum();
    }
}
