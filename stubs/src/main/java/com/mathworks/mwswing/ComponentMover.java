// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class ComponentMover extends java.awt.event.MouseAdapter {

    private final java.awt.Component fTarget;
    private java.awt.Point fPress;

    /** Moves the target when the component it listens on is dragged. */
    public ComponentMover(java.awt.Component target) {
        fTarget = target;
    }

    public void mousePressed(java.awt.event.MouseEvent e) {
        fPress = e.getLocationOnScreen();
    }

    public void mouseDragged(java.awt.event.MouseEvent e) {
        if (fPress == null) return;
        java.awt.Point p = e.getLocationOnScreen();
        java.awt.Point loc = fTarget.getLocation();
        fTarget.setLocation(loc.x + p.x - fPress.x, loc.y + p.y - fPress.y);
        fPress = p;
    }
}
