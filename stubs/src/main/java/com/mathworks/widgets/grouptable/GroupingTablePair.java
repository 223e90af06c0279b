// Stand-in for the platform's grouped-table widget (com.mathworks.widgets.grouptable), written from its callers.
package com.mathworks.widgets.grouptable;

import java.util.Arrays;
import java.util.List;

/** Two columns that show side by side (e.g. an icon and the name beside it). */
public class GroupingTablePair<T> {
    private final GroupingTableColumn<T> fFirst;
    private final GroupingTableColumn<T> fSecond;

    public GroupingTablePair(GroupingTableColumn<T> first, GroupingTableColumn<T> second) {
        fFirst = first;
        fSecond = second;
    }

    public List<GroupingTableColumn<T>> getColumns() {
        return Arrays.asList(fFirst, fSecond);
    }
}
