// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class MMouseEvent extends java.awt.event.MouseEvent {

    private final boolean fKeyTriggered;

    /** A mouse event made by the keyboard (the context-menu key) when keyTriggered is true. */
    public MMouseEvent(java.awt.Component source, int id, long when, int modifiers, int x, int y, int clickCount, boolean popupTrigger, boolean keyTriggered) {
        super(source, id, when, modifiers, x, y, clickCount, popupTrigger);
        fKeyTriggered = keyTriggered;
    }

    public boolean isKeyTriggered() {
        return fKeyTriggered;
    }
}
