// Stand-in for the platform's drag-and-drop and clipboard helpers (com.mathworks.mwswing.datatransfer), written from its callers.
package com.mathworks.mwswing.datatransfer;

public class AutoScroller {

    private final javax.swing.JComponent fComponent;

    public AutoScroller(javax.swing.JComponent component) {
        fComponent = component;
    }

    public void autoscroll(java.awt.Point cursorLoc) {
        fComponent.scrollRectToVisible(new java.awt.Rectangle(cursorLoc.x - 10, cursorLoc.y - getAutoscrollRowHeight(), 20, 2 * getAutoscrollRowHeight()));
    }

    public java.awt.Insets getAutoscrollInsets() {
        java.awt.Rectangle r = fComponent.getVisibleRect();
        int h = getAutoscrollRowHeight();
        int w = getAutoscrollColumnWidth();
        return new java.awt.Insets(r.y + h, r.x + w, fComponent.getHeight() - r.y - r.height + h, fComponent.getWidth() - r.x - r.width + w);
    }

    public int getAutoscrollRowHeight() {
        return 16;
    }

    public int getAutoscrollColumnWidth() {
        return 16;
    }
}
