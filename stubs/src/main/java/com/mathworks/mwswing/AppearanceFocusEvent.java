// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class AppearanceFocusEvent {

    private final java.awt.event.FocusEvent fFocusEvent;

    public AppearanceFocusEvent(java.awt.event.FocusEvent focusEvent) {
        fFocusEvent = focusEvent;
    }

    public java.awt.event.FocusEvent getFocusEvent() {
        return fFocusEvent;
    }
}
