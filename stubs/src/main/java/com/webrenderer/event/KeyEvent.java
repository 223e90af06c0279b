// Stand-in for the WebRenderer browser engine (commercial renderer, absent here): declarations only, written from its callers.
package com.webrenderer.event;

/** A key press in a browser. */
public class KeyEvent {
    private int fKeyCode;
    private int fModifiers;
    private Object fComponent;

    public int getKeyCode() {
        return fKeyCode;
    }

    public int getModifiers() {
        return fModifiers;
    }

    public Object getComponent() {
        return fComponent;
    }
}
