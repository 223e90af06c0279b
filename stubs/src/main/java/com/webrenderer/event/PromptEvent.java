// Stand-in for the WebRenderer browser engine (commercial renderer, absent here): declarations only, written from its callers.
package com.webrenderer.event;

/** A dialog a page opens. */
public class PromptEvent {
    private int fType;
    private String fText;

    public int getDialogType() {
        return fType;
    }

    public String getDialogText() {
        return fText;
    }

    public void blockPromptDialog() {
    }
}
