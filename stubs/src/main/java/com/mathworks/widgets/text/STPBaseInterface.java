// Stand-in for the platform's text widgets (com.mathworks.widgets.text): positions of a syntax text pane's view.
package com.mathworks.widgets.text;

public interface STPBaseInterface extends STPModelInterface {
    javax.swing.text.JTextComponent getActiveTextComponent();

    default int getPosFromPoint(java.awt.Point point) {
        return getActiveTextComponent().viewToModel2D(point);
    }

    default java.awt.Point getPointFromPos(int pos) {
        try {
            java.awt.geom.Rectangle2D r = getActiveTextComponent().modelToView2D(pos);
            return r == null ? null : new java.awt.Point((int) r.getX(), (int) r.getY());
        } catch (javax.swing.text.BadLocationException e) {
            return null;
        }
    }
}
