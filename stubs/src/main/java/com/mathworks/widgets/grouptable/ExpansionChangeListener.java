// Stand-in for the platform's grouped-table widget (com.mathworks.widgets.grouptable), written from its callers.
package com.mathworks.widgets.grouptable;

/** Told when the children of an expanded item change. */
public interface ExpansionChangeListener<T> {
    void childrenChanged(GroupingTableTransaction<T> transaction);

    /** Whether the item has children at all may have changed. */
    void hasChildrenChanged();
}
