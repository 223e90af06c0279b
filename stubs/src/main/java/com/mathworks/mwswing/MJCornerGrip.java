// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

/**
 * Resizes its window by the mouse's drag distance, measuring each step from the previous drag
 * point; with setEnforceMinimumSize set, the window never shrinks below its minimum size.
 */
public class MJCornerGrip extends javax.swing.JComponent {

    private boolean fEnforceMinimumSize;

    public static MJCornerGrip createAlwaysVisibleCornerGrip() {
        final MJCornerGrip grip = new MJCornerGrip();
        grip.setPreferredSize(new java.awt.Dimension(12, 12));
        grip.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.SE_RESIZE_CURSOR));
        java.awt.event.MouseAdapter resizer = new java.awt.event.MouseAdapter() {
            private java.awt.Point fStart;
            public void mousePressed(java.awt.event.MouseEvent e) { fStart = e.getLocationOnScreen(); }
            public void mouseDragged(java.awt.event.MouseEvent e) {
                java.awt.Window w = javax.swing.SwingUtilities.getWindowAncestor(grip);
                if (fStart == null || w == null) return;
                java.awt.Point p = e.getLocationOnScreen();
                int width = w.getWidth() + p.x - fStart.x, height = w.getHeight() + p.y - fStart.y;
                if (grip.fEnforceMinimumSize) {
                    width = Math.max(width, w.getMinimumSize().width);
                    height = Math.max(height, w.getMinimumSize().height);
                }
                w.setSize(width, height);
                w.validate();
                fStart = p;
            }
        };
        grip.addMouseListener(resizer);
        grip.addMouseMotionListener(resizer);
        return grip;
    }

    public void setEnforceMinimumSize(boolean enforce) {
        fEnforceMinimumSize = enforce;
    }

    protected void paintComponent(java.awt.Graphics g) {
        g.setColor(java.awt.Color.gray);
        for (int i = 3; i < getWidth(); i += 4) g.drawLine(i, getHeight() - 1, getWidth() - 1, i);
    }
}
