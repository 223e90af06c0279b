// Stand-in for the platform's peer model (com.mathworks.peermodel): nodes with properties and events, kept in this process; written from its callers.
package com.mathworks.peermodel.pageddata;

/** The server side of a paged data model: tells the client that the data changed. */
public class ServerPagedData {
    private final ClientPagedData fClient;

    ServerPagedData(ClientPagedData client) {
        fClient = client;
    }

    /** The data changed: the client asks again for the block it shows. */
    public void update() {
        fClient.refresh();
    }
}
