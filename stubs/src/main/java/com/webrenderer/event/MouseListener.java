// Stand-in for the WebRenderer browser engine (commercial renderer, absent here): declarations only, written from its callers.
package com.webrenderer.event;

/** Told about mouse presses in a browser. */
public interface MouseListener {
    void onMouseDown(MouseEvent event);

    void onMouseUp(MouseEvent event);
}
