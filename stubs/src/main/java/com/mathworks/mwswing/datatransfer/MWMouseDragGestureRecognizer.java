// Stand-in for the platform's drag-and-drop and clipboard helpers (com.mathworks.mwswing.datatransfer), written from its callers.
package com.mathworks.mwswing.datatransfer;

public class MWMouseDragGestureRecognizer extends java.awt.dnd.DragGestureRecognizer implements java.awt.event.MouseListener, java.awt.event.MouseMotionListener {

    private java.awt.event.MouseListener fMouseListener;
    private java.awt.event.MouseMotionListener fMotionListener;

    /** Recognizes a drag of the component and passes the other mouse events to the given listeners. */
    public MWMouseDragGestureRecognizer(java.awt.dnd.DragSource ds, java.awt.Component c, int actions, java.awt.dnd.DragGestureListener dgl,
                                        java.awt.event.MouseListener ml, java.awt.event.MouseMotionListener mml) {
        super(ds, c, actions, dgl);
        setForwardingListener(ml, mml, c);
    }

    protected void registerListeners() {
        component.addMouseListener(this);
        component.addMouseMotionListener(this);
    }

    protected void unregisterListeners() {
        component.removeMouseListener(this);
        component.removeMouseMotionListener(this);
    }

    public void mousePressed(java.awt.event.MouseEvent e) {
        resetRecognizer();
        appendEvent(e);
        if (fMouseListener != null) fMouseListener.mousePressed(e);
    }

    public void mouseReleased(java.awt.event.MouseEvent e) {
        resetRecognizer();
        if (fMouseListener != null) fMouseListener.mouseReleased(e);
    }

    public void mouseClicked(java.awt.event.MouseEvent e) {
        if (fMouseListener != null) fMouseListener.mouseClicked(e);
    }

    public void mouseEntered(java.awt.event.MouseEvent e) {
        if (fMouseListener != null) fMouseListener.mouseEntered(e);
    }

    public void mouseExited(java.awt.event.MouseEvent e) {
        if (fMouseListener != null) fMouseListener.mouseExited(e);
    }

    public void mouseMoved(java.awt.event.MouseEvent e) {
        if (fMotionListener != null) fMotionListener.mouseMoved(e);
    }

    public void mouseDragged(java.awt.event.MouseEvent e) {
        if (!events.isEmpty()) {
            java.awt.event.MouseEvent first = (java.awt.event.MouseEvent) events.get(0);
            if (Math.abs(first.getX() - e.getX()) + Math.abs(first.getY() - e.getY()) > 5) {
                appendEvent(e);
                fireDragGestureRecognized(getSourceActions() & java.awt.dnd.DnDConstants.ACTION_COPY_OR_MOVE, first.getPoint());
                resetRecognizer();
                return;
            }
        }
        if (fMotionListener != null) fMotionListener.mouseDragged(e);
    }

    /** Later mouse events go to these listeners (the caret's, after a caret change), through this recognizer only: they leave the component. */
    public void setForwardingListener(java.awt.event.MouseListener ml, java.awt.event.MouseMotionListener mml, java.awt.Component c) {
        fMouseListener = ml;
        fMotionListener = mml;
        if (c != null) {
            c.removeMouseListener(ml);
            c.removeMouseMotionListener(mml);
        }
    }

}
