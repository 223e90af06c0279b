// Stand-in for the platform's peer model (com.mathworks.peermodel): nodes with properties and events, kept in this process; written from its callers.
package com.mathworks.peermodel.pageddata;

import java.util.Map;

/** Gives the cells of a paged data model and takes the edits of its cells. */
public interface DataModelHandler {
    void update(ServerPagedData serverData);

    void destroy();

    void dispatchCellEvent(int row, int column, Map<String, Object> data);

    int getRowCount();

    int getColumnCount();

    boolean is2D();

    Object getValueAt(int index);

    Object getValueAt(int row, int column);

    void setValueAt(Object value, int index);

    void setValueAt(Object value, int row, int column);
}
