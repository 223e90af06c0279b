// Stand-in for the WebRenderer browser engine (commercial renderer, absent here): declarations only, written from its callers.
package com.webrenderer.event;

/** Handles locations of a registered protocol. */
public interface ProtocolListener {
    void onOpen(ProtocolEvent event);
}
