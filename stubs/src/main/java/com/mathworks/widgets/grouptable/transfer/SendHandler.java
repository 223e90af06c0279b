// Stand-in for the platform's grouped-table drag-and-drop support (com.mathworks.widgets.grouptable.transfer), written from its callers.
package com.mathworks.widgets.grouptable.transfer;

import com.mathworks.widgets.grouptable.GroupingTable;

import java.awt.datatransfer.Transferable;
import java.util.List;

/** Makes the data that copying, cutting or dragging table items puts on the clipboard. */
public interface SendHandler<T> {
    boolean accept(List<T> items);

    boolean moveByDefault();

    boolean supportsMove();

    boolean supportsCopy();

    Transferable wrap(GroupingTable<T> table, List<T> items, boolean isMove);
}
