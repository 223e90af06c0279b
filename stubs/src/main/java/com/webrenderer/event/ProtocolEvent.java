// Stand-in for the WebRenderer browser engine (commercial renderer, absent here): declarations only, written from its callers.
package com.webrenderer.event;

/** A location of a registered protocol, with posted data. */
public class ProtocolEvent {
    private String fUrl;
    private String fPostData;

    public String getURL() {
        return fUrl;
    }

    public String getPOSTData() {
        return fPostData;
    }
}
