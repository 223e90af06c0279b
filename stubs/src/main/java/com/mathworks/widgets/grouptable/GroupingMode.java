// Stand-in for the platform's grouped-table widget (com.mathworks.widgets.grouptable), written from its callers.
package com.mathworks.widgets.grouptable;

import java.util.List;

/** One way of grouping the items of a column (by type, by date...). */
public interface GroupingMode<T> {
    String getKey();

    String getName();

    /** The groups of the (already sorted) items. */
    List<Group<T>> getGroups(List<T> sortedItems);
}
