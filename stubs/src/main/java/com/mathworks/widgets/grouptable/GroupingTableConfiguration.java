// Stand-in for the platform's grouped-table widget (com.mathworks.widgets.grouptable), written from its callers.
package com.mathworks.widgets.grouptable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * What a grouping table shows and how: its columns (order, visibility, sizes), vertical
 * attributes, the grouping and sorting, which groups are open, and where item children come from.
 * Every change is told to the change listeners.
 */
public class GroupingTableConfiguration<T> {
    private final List<GroupingTableColumn<T>> fColumns;
    private final Set<GroupingTableColumn<T>> fVisible = new LinkedHashSet<GroupingTableColumn<T>>();
    private final List<VerticalAttribute<T>> fAttributes = new ArrayList<VerticalAttribute<T>>();
    private final Set<VerticalAttribute<T>> fVisibleAttributes = new LinkedHashSet<VerticalAttribute<T>>();
    private final Map<GroupingTableColumn<T>, Integer> fSizes = new HashMap<GroupingTableColumn<T>, Integer>();
    private final Map<GroupingTableColumn<T>, Integer> fFixedSizes = new HashMap<GroupingTableColumn<T>, Integer>();
    private final Set<Group<T>> fExpandedGroups = new LinkedHashSet<Group<T>>();
    private final Set<Group<T>> fCollapsedGroups = new LinkedHashSet<Group<T>>();
    private final List<ExpansionProvider<T>> fExpansionProviders = new ArrayList<ExpansionProvider<T>>();
    private final List<Affordance<T>> fAffordances = new ArrayList<Affordance<T>>();
    private final List<ChangeListener> fListeners = new CopyOnWriteArrayList<ChangeListener>();
    private GroupingTableColumn<T> fGroupColumn;
    private GroupingMode<T> fGroupMode;
    private GroupingTableColumn<T> fSortColumn;
    private boolean fSortDescending;
    private boolean fAllCollapsed;

    /** All columns in display order; the visible ones are those given, or both columns of each pair given (all included-by-default when none). */
    @SuppressWarnings("unchecked")
    public GroupingTableConfiguration(List<GroupingTableColumn<T>> columns, List<GroupingTableColumn<T>> visibleColumns) {
        fColumns = new ArrayList<GroupingTableColumn<T>>(columns);
        if (visibleColumns != null && !visibleColumns.isEmpty()) {
            for (Object column : visibleColumns) {
                // a pair's two columns show side by side
                fVisible.addAll(column instanceof GroupingTablePair ? ((GroupingTablePair<T>) column).getColumns()
                        : java.util.Collections.singletonList((GroupingTableColumn<T>) column));
            }
        } else {
            for (GroupingTableColumn<T> column : columns) {
                if (column.isIncludedByDefault()) {
                    fVisible.add(column);
                }
            }
        }
        if (!fColumns.isEmpty()) {
            fSortColumn = fColumns.get(0);
        }
    }

    public void addChangeListener(ChangeListener listener) {
        fListeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        fListeners.remove(listener);
    }

    private void fireChange() {
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : fListeners) {
            listener.stateChanged(event);
        }
    }

    public synchronized List<GroupingTableColumn<T>> getAllColumns() {
        return new ArrayList<GroupingTableColumn<T>>(fColumns);
    }

    /** The visible columns in display order. */
    public synchronized List<GroupingTableColumn<T>> getVisibleColumns() {
        List<GroupingTableColumn<T>> result = new ArrayList<GroupingTableColumn<T>>();
        for (GroupingTableColumn<T> column : fColumns) {
            if (fVisible.contains(column)) {
                result.add(column);
            }
        }
        return result;
    }

    public GroupingTableColumn<T> getVisibleColumn(int index) {
        return getVisibleColumns().get(index);
    }

    public synchronized GroupingTableColumn<T> getColumnByKey(String key) {
        for (GroupingTableColumn<T> column : fColumns) {
            if (column.getKey().equals(key)) {
                return column;
            }
        }
        return null;
    }

    public void setColumnVisible(GroupingTableColumn<T> column, boolean visible) {
        synchronized (this) {
            if (visible) {
                fVisible.add(column);
            } else {
                fVisible.remove(column);
            }
        }
        fireChange();
    }


    /** Puts the columns with the given keys first, in that order; the others follow as they were. */
    public void setColumnDisplayOrderByKeys(List<String> keys) {
        synchronized (this) {
            List<GroupingTableColumn<T>> ordered = new ArrayList<GroupingTableColumn<T>>();
            for (String key : keys) {
                GroupingTableColumn<T> column = getColumnByKey(key);
                if (column != null && !ordered.contains(column)) {
                    ordered.add(column);
                }
            }
            for (GroupingTableColumn<T> column : fColumns) {
                if (!ordered.contains(column)) {
                    ordered.add(column);
                }
            }
            fColumns.clear();
            fColumns.addAll(ordered);
        }
        fireChange();
    }

    public void addVerticalAttribute(VerticalAttribute<T> attribute, boolean visible) {
        synchronized (this) {
            fAttributes.add(attribute);
            if (visible) {
                fVisibleAttributes.add(attribute);
            }
        }
        fireChange();
    }

    public synchronized List<VerticalAttribute<T>> getAllVerticalAttributes() {
        return new ArrayList<VerticalAttribute<T>>(fAttributes);
    }


    public synchronized int getVisibleVerticalAttributeCount() {
        return fVisibleAttributes.size();
    }

    public synchronized boolean isVerticalAttributeOrColumnVisible(VerticalAttribute<T> attribute) {
        return fVisibleAttributes.contains(attribute);
    }

    public void setVerticalAttributeVisible(VerticalAttribute<T> attribute, boolean visible) {
        synchronized (this) {
            if (visible) {
                fVisibleAttributes.add(attribute);
            } else {
                fVisibleAttributes.remove(attribute);
            }
        }
        fireChange();
    }

    public synchronized GroupingTableColumn<T> getGroupColumn() {
        return fGroupColumn;
    }

    public synchronized GroupingMode<T> getGroupMode() {
        return fGroupMode;
    }

    /** Groups the rows by the mode of the column; a null mode shows the items ungrouped. */
    public void setGroupMode(GroupingTableColumn<T> column, GroupingMode<T> mode) {
        synchronized (this) {
            fGroupColumn = mode == null ? null : column;
            fGroupMode = mode;
        }
        fireChange();
    }

    public synchronized GroupingTableColumn<T> getSortColumn() {
        return fSortColumn;
    }

    public synchronized boolean isSortedDescending() {
        return fSortDescending;
    }

    public void setSortColumnAndDescending(GroupingTableColumn<T> column, Boolean descending) {
        synchronized (this) {
            fSortColumn = column;
            fSortDescending = descending != null && descending.booleanValue();
        }
        fireChange();
    }

    /** A column's width: configured or not yet. */
    public static final class ColumnSize {
        private final boolean fConfigured;
        private final int fSize;

        ColumnSize(boolean configured, int size) {
            fConfigured = configured;
            fSize = size;
        }

        public boolean isConfigured() {
            return fConfigured;
        }

        public int getSize() {
            return fSize;
        }
    }

    public synchronized ColumnSize getColumnSize(GroupingTableColumn<T> column) {
        Integer fixed = fFixedSizes.get(column);
        Integer size = fixed != null ? fixed : fSizes.get(column);
        return new ColumnSize(size != null && size.intValue() > 0, size == null ? 0 : size.intValue());
    }

    public void setColumnSizes(Map<GroupingTableColumn<T>, Integer> sizes) {
        synchronized (this) {
            fSizes.putAll(sizes);
        }
        fireChange();
    }


    public void setFixedColumnSize(GroupingTableColumn<T> column, int size) {
        synchronized (this) {
            fFixedSizes.put(column, Integer.valueOf(size));
        }
        fireChange();
    }

    /** Opens or closes a group; the choice is remembered by the group's key. */
    public void setExpanded(Group<T> group, boolean expanded) {
        synchronized (this) {
            if (expanded) {
                fCollapsedGroups.remove(group);
                fExpandedGroups.add(group);
            } else {
                fExpandedGroups.remove(group);
                fCollapsedGroups.add(group);
            }
        }
        fireChange();
    }

    /** A group is open unless it was closed (or all were closed and it was not opened since). */
    public synchronized boolean isGroupExpanded(Group<T> group) {
        if (fExpandedGroups.contains(group)) {
            return true;
        }
        return !fAllCollapsed && !fCollapsedGroups.contains(group);
    }

    public synchronized Collection<Group<T>> getExpandedGroups() {
        return new ArrayList<Group<T>>(fExpandedGroups);
    }

    public synchronized Collection<Group<T>> getCollapsedGroups() {
        return new ArrayList<Group<T>>(fCollapsedGroups);
    }

    public synchronized boolean hasAnythingExpanded() {
        return !fExpandedGroups.isEmpty();
    }

    /** Closes every group, also those not shown yet, until a group is opened again. */
    public void collapseAllGroups() {
        synchronized (this) {
            fExpandedGroups.clear();
            fAllCollapsed = true;
        }
        fireChange();
    }

    public synchronized void addExpansionProvider(ExpansionProvider<T> provider) {
        fExpansionProviders.add(provider);
    }

    public synchronized List<ExpansionProvider<T>> getExpansionProviders() {
        return new ArrayList<ExpansionProvider<T>>(fExpansionProviders);
    }

    public void addAffordance(Affordance<T> affordance) {
        synchronized (this) {
            fAffordances.add(affordance);
        }
        affordance.addChangeListener(fAffordanceListener);
        fireChange();
    }

    public void removeAffordance(Affordance<T> affordance) {
        synchronized (this) {
            fAffordances.remove(affordance);
        }
        affordance.removeChangeListener(fAffordanceListener);
        fireChange();
    }

    /** An affordance's change (e.g. a new transparency) repaints the rows. */
    private final ChangeListener fAffordanceListener = new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
            fireChange();
        }
    };

    public synchronized List<Affordance<T>> getAffordances() {
        return new ArrayList<Affordance<T>>(fAffordances);
    }
}
