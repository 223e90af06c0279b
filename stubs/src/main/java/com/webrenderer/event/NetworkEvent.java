// Stand-in for the WebRenderer browser engine (commercial renderer, absent here): declarations only, written from its callers.
package com.webrenderer.event;

/** A document load. */
public class NetworkEvent {
    private String fUrl;

    public String getURL() {
        return fUrl;
    }
}
