// Stand-in for the platform's peer model (com.mathworks.peermodel): nodes with properties and events, kept in this process; written from its callers.
package com.mathworks.peermodel.pageddata;

import com.mathworks.peermodel.PeerNode;

/**
 * The client side of a paged data model: the block of rows and columns that the client shows, and
 * the size of the whole, read from the handler.
 */
public class ClientPagedData {
    private final PeerNode fNode;
    private final String fKey;
    private final DataModelHandler fHandler;
    private int fStartRow, fEndRow, fStartCol, fEndCol;

    ClientPagedData(PeerNode node, String key, DataModelHandler handler) {
        fNode = node;
        fKey = key;
        fHandler = handler;
        refresh();
    }

    void refresh() {
        fStartRow = 0;
        fStartCol = 0;
        fEndRow = Math.max(0, getRowCount() - 1);
        fEndCol = Math.max(0, getColumnCount() - 1);
    }

    /** Shows another block of the data. */
    public void setViewport(int startRow, int endRow, int startCol, int endCol) {
        fStartRow = startRow;
        fEndRow = endRow;
        fStartCol = startCol;
        fEndCol = endCol;
    }

    public int getRowCount() { return fHandler.getRowCount(); }
    public int getColumnCount() { return fHandler.getColumnCount(); }
    public int getCurrentStartRow() { return fStartRow; }
    public int getCurrentEndRow() { return fEndRow; }
    public int getCurrentStartCol() { return fStartCol; }
    public int getCurrentEndCol() { return fEndCol; }

    public PeerNode getNode() { return fNode; }
    public String getKey() { return fKey; }
}
