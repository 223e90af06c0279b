// Stand-in for the WebRenderer browser engine (commercial renderer, absent here): declarations only, written from its callers.
package com.webrenderer.event;

/** Told about key presses in a browser. */
public interface KeyListener {
    void onKeyDown(KeyEvent event);

    void onKeyUp(KeyEvent event);
}
