// Stand-in for the platform's peer model (com.mathworks.peermodel): nodes with properties and events, kept in this process; written from its callers.
package com.mathworks.peermodel.events;

/** Hears the events of a peer node. */
public interface Observer {
    void handle(Event event);
}
