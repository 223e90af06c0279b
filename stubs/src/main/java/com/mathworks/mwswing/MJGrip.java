// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class MJGrip extends javax.swing.JComponent {

    private boolean fDrawGripper = true;
    private boolean fDrawGradient;
    private java.awt.Component fComponentToMove;

    public MJGrip() {
        ComponentMover mover = new ComponentMover(null) {
            private java.awt.Point fStart;
            public void mousePressed(java.awt.event.MouseEvent e) { fStart = e.getLocationOnScreen(); }
            public void mouseDragged(java.awt.event.MouseEvent e) {
                if (fStart == null || fComponentToMove == null) return;
                java.awt.Point p = e.getLocationOnScreen();
                java.awt.Point loc = fComponentToMove.getLocation();
                fComponentToMove.setLocation(loc.x + p.x - fStart.x, loc.y + p.y - fStart.y);
                fStart = p;
            }
        };
        addMouseListener(mover);
        addMouseMotionListener(mover);
    }

    public void setShouldDrawGripper(boolean draw) {
        fDrawGripper = draw;
        repaint();
    }

    public void setShouldDrawGradient(boolean draw) {
        fDrawGradient = draw;
        repaint();
    }

    public void setComponentToMove(java.awt.Component c) {
        fComponentToMove = c;
    }

    protected void paintComponent(java.awt.Graphics g) {
        if (fDrawGradient) {
            java.awt.Graphics2D g2 = (java.awt.Graphics2D) g;
            g2.setPaint(new java.awt.GradientPaint(0, 0, getBackground().brighter(), 0, getHeight(), getBackground()));
            g2.fillRect(0, 0, getWidth(), getHeight());
        }
        if (fDrawGripper) {
            g.setColor(java.awt.Color.gray);
            for (int y = 4; y < getHeight() - 4; y += 4) g.fillRect(getWidth() / 2 - 1, y, 2, 2);
        }
    }
}
