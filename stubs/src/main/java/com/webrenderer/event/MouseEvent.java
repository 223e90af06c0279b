// Stand-in for the WebRenderer browser engine (commercial renderer, absent here): declarations only, written from its callers.
package com.webrenderer.event;

import com.webrenderer.dom.IElement;

/** A mouse press in a browser. */
public class MouseEvent {
    private int fButton;
    private IElement fTarget;
    private Object fComponent;
    private int fX;
    private int fY;
    private boolean fPopupTrigger;

    public int getButton() {
        return fButton;
    }

    public IElement getTargetElement() {
        return fTarget;
    }

    public Object getComponent() {
        return fComponent;
    }

    public int getX() {
        return fX;
    }

    public int getY() {
        return fY;
    }

    public boolean isPopupTrigger() {
        return fPopupTrigger;
    }
}
