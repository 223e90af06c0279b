// Stand-in for the WebRenderer browser engine (commercial renderer, absent here): declarations only, written from its callers.
package com.webrenderer.event;

/** A network listener that does nothing. */
public class NetworkAdapter implements NetworkListener {
    public void onDocumentLoad(NetworkEvent event) {
    }

    public void onDocumentComplete(NetworkEvent event) {
    }
}
