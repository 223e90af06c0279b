// Stand-in for the platform's grouped-table drag-and-drop support (com.mathworks.widgets.grouptable.transfer), written from its callers.
package com.mathworks.widgets.grouptable.transfer;

import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.widgets.grouptable.GroupingTable;

/** Takes data pasted or dropped on a table item (or on the table, with a null target). */
public interface ReceiveHandler<T> {
    boolean accept(T target, Transfer data, boolean isPaste);

    boolean shouldForceCopy(Transfer data);

    Status transfer(GroupingTable<T> table, T target, Transfer data, boolean move, boolean external, boolean explicit);
}
