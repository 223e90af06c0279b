// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * A mouse listener that hands each event on to the wrapped listener. A release is passed on only
 * when the press that started it was seen by this latch, so a release that ends a drag begun
 * elsewhere is dropped.
 */
public class MouseLatch implements MouseListener {
    protected MouseListener fWrappedListener;
    private boolean fPressed;

    public MouseLatch(MouseListener wrapped) {
        fWrappedListener = wrapped;
    }

    public void mousePressed(MouseEvent e) {
        fPressed = true;
        if (fWrappedListener != null) fWrappedListener.mousePressed(e);
    }

    public void mouseReleased(MouseEvent e) {
        if (!fPressed) return;
        fPressed = false;
        if (fWrappedListener != null) fWrappedListener.mouseReleased(e);
    }

    public void mouseClicked(MouseEvent e) {
        if (fWrappedListener != null) fWrappedListener.mouseClicked(e);
    }

    public void mouseEntered(MouseEvent e) {
        if (fWrappedListener != null) fWrappedListener.mouseEntered(e);
    }

    public void mouseExited(MouseEvent e) {
        if (fWrappedListener != null) fWrappedListener.mouseExited(e);
    }
}
