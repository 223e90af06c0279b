// Stand-in for the WebRenderer browser engine (commercial renderer, absent here): declarations only, written from its callers.
package com.webrenderer.event;

/** A mouse listener that does nothing. */
public class MouseAdapter implements MouseListener {
    public void onMouseDown(MouseEvent event) {
    }

    public void onMouseUp(MouseEvent event) {
    }
}
