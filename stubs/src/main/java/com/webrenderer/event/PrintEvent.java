// Stand-in for the WebRenderer browser engine (commercial renderer, absent here): declarations only, written from its callers.
package com.webrenderer.event;

/** Printing progress. */
public class PrintEvent {
    private int fStatus;

    public int getStatus() {
        return fStatus;
    }
}
