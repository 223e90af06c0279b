// Stand-in for the WebRenderer browser engine (commercial renderer, absent here): declarations only, written from its callers.
package com.webrenderer.event;

/** A key listener that does nothing. */
public class KeyAdapter implements KeyListener {
    public void onKeyDown(KeyEvent event) {
    }

    public void onKeyUp(KeyEvent event) {
    }
}
