// Stand-in for the platform's drag-and-drop and clipboard helpers (com.mathworks.mwswing.datatransfer), written from its callers.
package com.mathworks.mwswing.datatransfer;

public abstract class MWMouseDragGestureRecognizer extends java.awt.dnd.DragGestureRecognizer implements java.awt.event.MouseListener, java.awt.event.MouseMotionListener {

    private java.awt.event.MouseListener fMouseListener;
    private java.awt.event.MouseMotionListener fMotionListener;
    private java.awt.event.MouseEvent fHeldPress; // a press inside the selection, kept from the caret until it proves a click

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

    /** Whether the mouse event lies inside the component's selection, where a drag starts. */
    public abstract boolean isClickInSelection(java.awt.event.MouseEvent e);

    public void mousePressed(java.awt.event.MouseEvent e) {
        resetRecognizer();
        fHeldPress = null;
        if (javax.swing.SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 1 && isClickInSelection(e)) {
            // the caret would drop the selection that is about to be dragged
            fHeldPress = e;
            appendEvent(e);
            return;
        }
        if (fMouseListener != null) fMouseListener.mousePressed(e);
    }

    public void mouseReleased(java.awt.event.MouseEvent e) {
        resetRecognizer();
        if (fHeldPress != null && fMouseListener != null) fMouseListener.mousePressed(fHeldPress);
        fHeldPress = null;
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
        if (fHeldPress != null) {
            if (Math.abs(fHeldPress.getX() - e.getX()) + Math.abs(fHeldPress.getY() - e.getY()) > 5) {
                appendEvent(e);
                // one action: Ctrl copies, a plain drag moves where the source allows it
                int actions = getSourceActions();
                boolean copy = e.isControlDown() ? (actions & java.awt.dnd.DnDConstants.ACTION_COPY) != 0 : (actions & java.awt.dnd.DnDConstants.ACTION_MOVE) == 0;
                java.awt.Point origin = fHeldPress.getPoint();
                fHeldPress = null;
                fireDragGestureRecognized(copy ? java.awt.dnd.DnDConstants.ACTION_COPY : java.awt.dnd.DnDConstants.ACTION_MOVE, origin);
                resetRecognizer();
            }
            return;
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
