// Stand-in for the platform's peer model (com.mathworks.peermodel): nodes with properties and events, kept in this process; written from its callers.
package com.mathworks.peermodel.pageddata;

import com.mathworks.peermodel.PeerNode;

/** Makes the paged data model of a node's property and hands the server side to the handler. */
public final class PagedDataFactory {
    private PagedDataFactory() {
    }

    public static ClientPagedData createPagedData(PeerNode node, String key, DataModelHandler handler) {
        ClientPagedData client = new ClientPagedData(node, key, handler);
        handler.update(new ServerPagedData(client));
        return client;
    }
}
