// Stand-in for the platform's grouped-table widget (com.mathworks.widgets.grouptable), written from its callers.
package com.mathworks.widgets.grouptable;

import com.mathworks.util.AsyncReceiver;
import com.mathworks.widgets.WorkMonitor;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;

/**
 * The rows of a grouping table: the items below the location (read from the expansion provider
 * that applies to it, or given by transactions), sorted by the sort column, grouped by the
 * grouping mode under group headings, with the children of expanded items nested below them.
 * Rows change on the Swing event thread only.
 */
public class GroupingTableModel<T> extends AbstractTableModel {
    private final GroupingTableConfiguration<T> fConfiguration;
    private final WorkMonitor fMonitor;
    private final List<T> fItems = new ArrayList<T>();
    private final Map<T, Level> fExpandedItems = new HashMap<T, Level>();
    private List<GroupingTableRow<T>> fRows = new ArrayList<GroupingTableRow<T>>();
    private Level fRootLevel;
    private T fLocation;
    private int fColumnCount = -1;

    public GroupingTableModel(GroupingTableConfiguration<T> configuration, WorkMonitor monitor) {
        fConfiguration = configuration;
        fMonitor = monitor;
        configuration.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                runOnEdt(new Runnable() {
                    public void run() {
                        rebuild(true);
                    }
                });
            }
        });
    }

    private static void runOnEdt(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }

    public GroupingTableConfiguration<T> getConfiguration() {
        return fConfiguration;
    }

    public WorkMonitor getWorkMonitor() {
        return fMonitor;
    }

    public T getLocation() {
        return fLocation;
    }

    /** The children of one item (the location or an expanded item), kept up to date. */
    private final class Level implements ExpansionChangeListener<T> {
        private final ExpansionContext<T> fContext;
        private final List<T> fChildren;
        private boolean fClosed;

        Level(ExpansionContext<T> context, List<T> children) {
            fContext = context;
            fChildren = children;
        }

        void start() {
            final List<T> read = new ArrayList<T>();
            final WorkMonitor.Task task = fMonitor == null ? null : fMonitor.startTask("", false);
            fContext.read(new AsyncReceiver<T>() {
                public boolean receive(T item) {
                    synchronized (read) {
                        read.add(item);
                    }
                    return !fClosed;
                }

                @Override
                public void finished() {
                    final List<T> copy;
                    synchronized (read) {
                        copy = new ArrayList<T>(read);
                    }
                    runOnEdt(new Runnable() {
                        public void run() {
                            if (task != null) {
                                task.finished();
                            }
                            if (!fClosed) {
                                fChildren.clear();
                                fChildren.addAll(copy);
                                rebuild(true);
                            }
                        }
                    });
                }
            });
            fContext.addListener(this);
        }

        public void childrenChanged(final GroupingTableTransaction<T> transaction) {
            runOnEdt(new Runnable() {
                public void run() {
                    if (!fClosed) {
                        applyAndNotify(fChildren, transaction);
                    }
                }
            });
        }

        public void hasChildrenChanged() {
            runOnEdt(new Runnable() {
                public void run() {
                    fireTableDataChanged();
                }
            });
        }

        void close() {
            fClosed = true;
            fContext.removeListener(this);
            fContext.close();
        }
    }

    private ExpansionContext<T> openContext(T item) {
        for (ExpansionProvider<T> provider : fConfiguration.getExpansionProviders()) {
            ExpansionContext<T> context = provider.openContext(item);
            if (context != null) {
                return context;
            }
        }
        return null;
    }

    /** Shows the children of the given item: what its expansion context reads, as it reads them. */
    public void setLocation(final T location) {
        runOnEdt(new Runnable() {
            public void run() {
                closeAll();
                fLocation = location;
                fItems.clear();
                ExpansionContext<T> context = location == null ? null : openContext(location);
                if (context != null) {
                    fRootLevel = new Level(context, fItems);
                    fRootLevel.start();
                }
                rebuild(false);
            }
        });
    }

    private void closeAll() {
        if (fRootLevel != null) {
            fRootLevel.close();
            fRootLevel = null;
        }
        for (Level level : fExpandedItems.values()) {
            level.close();
        }
        fExpandedItems.clear();
    }

    /** Applies additions, removals and changes to the top-level items. */
    public void change(final GroupingTableTransaction<T> transaction) {
        runOnEdt(new Runnable() {
            public void run() {
                applyAndNotify(fItems, transaction);
            }
        });
    }

    /** Applies the transaction; where the rows stay as they were, it is an update of the changed rows. */
    private void applyAndNotify(List<T> items, GroupingTableTransaction<T> transaction) {
        List<GroupingTableRow<T>> before = fRows;
        apply(items, transaction);
        rebuild(false);
        boolean same = before.size() == fRows.size();
        for (int i = 0; same && i < before.size(); i++) {
            same = Objects.equals(before.get(i).getItem(), fRows.get(i).getItem())
                    && Objects.equals(before.get(i).getGroup(), fRows.get(i).getGroup());
        }
        if (!same) {
            fireTableDataChanged();
            return;
        }
        for (T changed : transaction.getItems(GroupingTableTransaction.Type.CHANGE)) {
            int row = rowIndexOf(changed);
            if (row >= 0) {
                fireTableRowsUpdated(row, row);
            }
        }
    }

    private void apply(List<T> items, GroupingTableTransaction<T> transaction) {
        for (T removed : transaction.getItems(GroupingTableTransaction.Type.REMOVE)) {
            items.remove(removed);
            Level level = fExpandedItems.remove(removed);
            if (level != null) {
                level.close();
            }
        }
        for (T changed : transaction.getItems(GroupingTableTransaction.Type.CHANGE)) {
            int index = items.indexOf(changed);
            if (index >= 0) {
                items.set(index, changed);
            } else {
                items.add(changed);
            }
        }
        for (T added : transaction.getItems(GroupingTableTransaction.Type.ADD)) {
            if (!items.contains(added)) {
                items.add(added);
            }
        }
    }

    /** Opens or closes an item row; an open item shows its children below it. */
    public void expandRow(int row, boolean expand) {
        GroupingTableRow<T> tableRow = getRowAt(row);
        if (tableRow == null) {
            return;
        }
        if (tableRow.isGroupRow()) {
            fConfiguration.setExpanded(tableRow.getGroup(), expand);
            return;
        }
        T item = tableRow.getItem();
        if (expand && !fExpandedItems.containsKey(item)) {
            ExpansionContext<T> context = openContext(item);
            if (context != null) {
                Level level = new Level(context, new ArrayList<T>());
                fExpandedItems.put(item, level);
                level.start();
            }
        } else if (!expand) {
            Level level = fExpandedItems.remove(item);
            if (level != null) {
                level.close();
            }
        }
        rebuild(true);
    }


    public void refreshAllExpansionContexts() {
        if (fRootLevel != null) {
            fRootLevel.fContext.refresh();
        }
        for (Level level : fExpandedItems.values()) {
            level.fContext.refresh();
        }
    }

    public void refreshExpansionContext(T item) {
        Level level = item != null && item.equals(fLocation) ? fRootLevel : fExpandedItems.get(item);
        if (level != null) {
            level.fContext.refresh();
        }
    }

    /** Waits until the row changes already posted to the Swing thread have been made. */
    public void waitForPendingTransactions() {
        if (SwingUtilities.isEventDispatchThread()) {
            return;
        }
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                }
            });
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            // An empty runnable throws nothing.
        }
    }

    private List<T> sorted(List<T> items) {
        List<T> result = new ArrayList<T>(items);
        final GroupingTableColumn<T> sortColumn = fConfiguration.getSortColumn();
        if (sortColumn != null) {
            Comparator<T> comparator = sortColumn.getComparator();
            if (comparator == null) {
                comparator = new Comparator<T>() {
                    public int compare(T a, T b) {
                        return String.valueOf(sortColumn.getValue(a)).compareToIgnoreCase(String.valueOf(sortColumn.getValue(b)));
                    }
                };
            }
            Collections.sort(result, comparator);
            if (fConfiguration.isSortedDescending()) {
                Collections.reverse(result);
            }
        }
        return result;
    }

    private void addItemRows(List<GroupingTableRow<T>> rows, List<T> items, int level, GroupingTableRow<T> parent) {
        for (T item : sorted(items)) {
            Level children = fExpandedItems.get(item);
            GroupingTableRow<T> row = new GroupingTableRow<T>(fConfiguration, item, null, level, parent, children != null);
            rows.add(row);
            if (children != null) {
                addItemRows(rows, children.fChildren, level + 1, row);
            }
        }
    }

    private void rebuild(boolean notify) {
        List<GroupingTableRow<T>> rows = new ArrayList<GroupingTableRow<T>>();
        GroupingMode<T> mode = fConfiguration.getGroupMode();
        if (mode == null) {
            addItemRows(rows, fItems, 0, null);
        } else {
            for (Group<T> group : mode.getGroups(sorted(fItems))) {
                boolean open = fConfiguration.isGroupExpanded(group);
                GroupingTableRow<T> header = new GroupingTableRow<T>(fConfiguration, null, group, 0, null, open);
                rows.add(header);
                if (open) {
                    addItemRows(rows, group.getItems(), 1, header);
                }
            }
        }
        fRows = rows;
        if (notify && getColumnCount() != fColumnCount) {
            // a column shown or hidden
            fColumnCount = getColumnCount();
            fireTableStructureChanged();
        } else if (notify) {
            fireTableDataChanged();
        }
    }

    public GroupingTableRow<T> getRowAt(int row) {
        return row >= 0 && row < fRows.size() ? fRows.get(row) : null;
    }

    public T getItem(int row) {
        GroupingTableRow<T> tableRow = getRowAt(row);
        return tableRow == null ? null : tableRow.getItem();
    }

    public int getRowIndex(GroupingTableRow<?> row) {
        return fRows.indexOf(row);
    }

    public int rowIndexOf(T item) {
        for (int i = 0; i < fRows.size(); i++) {
            if (item != null && item.equals(fRows.get(i).getItem())) {
                return i;
            }
        }
        return -1;
    }

    /** The group (heading) that the item is shown under, or null when the rows are not grouped. */
    public Group<T> getGroup(T item) {
        for (GroupingTableRow<T> row : fRows) {
            if (item != null && item.equals(row.getItem())) {
                GroupingTableRow<T> parent = row.getParent();
                while (parent != null && !parent.isGroupRow()) {
                    parent = parent.getParent();
                }
                return parent == null ? null : parent.getGroup();
            }
        }
        GroupingMode<T> mode = fConfiguration.getGroupMode();
        if (mode != null && fItems.contains(item)) {
            for (Group<T> group : mode.getGroups(sorted(fItems))) {
                if (group.getItems().contains(item)) {
                    return group;
                }
            }
        }
        return null;
    }

    /** The group heading rows by group. */
    public Map<Group<T>, GroupingTableRow<T>> getGroupRows() {
        Map<Group<T>, GroupingTableRow<T>> result = new LinkedHashMap<Group<T>, GroupingTableRow<T>>();
        for (GroupingTableRow<T> row : fRows) {
            if (row.isGroupRow()) {
                result.put(row.getGroup(), row);
            }
        }
        return result;
    }

    /** The top-level items, as read or given. */
    public List<T> getItems() {
        return new ArrayList<T>(fItems);
    }

    public int getRowCount() {
        return fRows.size();
    }

    public int getColumnCount() {
        return fConfiguration.getVisibleColumns().size();
    }

    @Override
    public String getColumnName(int column) {
        return fConfiguration.getVisibleColumn(column).getName();
    }

    public Object getValueAt(int row, int column) {
        GroupingTableRow<T> tableRow = getRowAt(row);
        if (tableRow == null) {
            return null;
        }
        if (tableRow.isGroupRow()) {
            return column == 0 ? tableRow.getGroup().getName() : null;
        }
        return tableRow.getValueAt(column);
    }

    /** Stops reading the location and the expanded items. */
    public void dispose() {
        closeAll();
    }
}
