// Stand-in for the WebRenderer browser engine (commercial renderer, absent here): declarations only, written from its callers.
package com.webrenderer.event;

/** Told about document loads of a browser. */
public interface NetworkListener {
    void onDocumentLoad(NetworkEvent event);

    void onDocumentComplete(NetworkEvent event);
}
