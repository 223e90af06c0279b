// Stand-in for the platform's grouped-table widget (com.mathworks.widgets.grouptable), written from its callers.
package com.mathworks.widgets.grouptable;

import java.util.List;

/** Told the selected items whenever the selection changes. */
public interface GroupingTableSelectionListener<T> {
    void valueChanged(List<T> selectedItems);
}
