/*
 * Saves and restores a file-browser table layout through nine injected settings: grouping, sort
 * column and direction, visible columns and attributes, column order, column sizes, and expanded
 * and collapsed groups. Saving goes through a private debouncer, so a burst of save calls writes
 * the settings once, 250 ms after the last call, on a daemon thread. Loading runs at once on the
 * caller's thread and reads each setting back in a fixed order. Columns, modes and groups are
 * stored as their string keys and looked up again by key on load. Setting errors become unchecked
 * exceptions, and a shutdown in progress drops writes and makes reads return null.
 */
package com.mathworks.mlwidgets.explorer.model.table;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingAccessException;
import com.mathworks.services.settings.SettingNotFoundException;
import com.mathworks.services.settings.SettingTypeException;
import com.mathworks.services.settings.SettingValidationException;
import com.mathworks.util.DaemonThreadFactory;
import com.mathworks.util.ShutdownRuntimeException;
import com.mathworks.util.event.GlobalEventListener;
import com.mathworks.util.event.GlobalEventManager;
import com.mathworks.widgets.grouptable.Group;
import com.mathworks.widgets.grouptable.GroupingMode;
import com.mathworks.widgets.grouptable.GroupingTableColumn;
import com.mathworks.widgets.grouptable.GroupingTableConfiguration;
import com.mathworks.widgets.grouptable.TableConfigurationSerializer;
import com.mathworks.widgets.grouptable.VerticalAttribute;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class ExplorerTableConfigurationSerializer
implements TableConfigurationSerializer<FileSystemEntry>
{
    /**
     * Each setting holds one part of the layout; the four array settings hold one entry per column
     * key, visible key, column size or group key.
     */
    private final Setting<String> fGroupColumnPref;
    private final Setting<String> fGroupModePref;
    private final Setting<String> fSortColumnPref;
    private final Setting<Boolean> fSortDescendingPref;
    private final Setting<String[]> fVisibleColumnsPref;
    private final Setting<String[]> fColumnOrderPref;
    private final Setting<String[]> fColumnSizesPref;
    private final Setting<String[]> fExpandedGroupsPref;
    private final Setting<String[]> fCollapsedGroupsPref;
    /**
     * Holds at most one pending save at a time, because every save uses the same "save" key.
     */
    private final Debouncer debouncer;
    
    public ExplorerTableConfigurationSerializer(final Setting<String> fGroupColumnPref, final Setting<String> fGroupModePref, final Setting<String> fSortColumnPref, final Setting<Boolean> fSortDescendingPref, final Setting<String[]> fVisibleColumnsPref, final Setting<String[]> fColumnOrderPref, final Setting<String[]> fColumnSizesPref, final Setting<String[]> fExpandedGroupsPref, final Setting<String[]> fCollapsedGroupsPref) {
        this.fGroupColumnPref = fGroupColumnPref;
        this.fGroupModePref = fGroupModePref;
        this.fSortColumnPref = fSortColumnPref;
        this.fSortDescendingPref = fSortDescendingPref;
        this.fVisibleColumnsPref = fVisibleColumnsPref;
        this.fColumnOrderPref = fColumnOrderPref;
        this.fColumnSizesPref = fColumnSizesPref;
        this.fExpandedGroupsPref = fExpandedGroupsPref;
        this.fCollapsedGroupsPref = fCollapsedGroupsPref;

        // The name labels the debouncer's scheduler thread; a scheduler and a shutdown listener
        // are created for each serializer.
        debouncer = new Debouncer("CFB Settings");
    }
    
    /**
     * The configuration is read when the delayed task runs, not when save is called. Five calls
     * 100 ms apart cause one write, about 250 ms after the fifth call. A pending save is dropped
     * if shutdown is signalled first.
     */
    @Override
    public synchronized void save(final GroupingTableConfiguration<FileSystemEntry> groupingTableConfiguration) {
        // Each call cancels the previous pending task and schedules a new one, so the last call
        // within the window decides the timing.
        debouncer.debounce("save", new Runnable()
        {
            @Override
            public void run() {
                ExplorerTableConfigurationSerializer.this.saveGroupMode(groupingTableConfiguration);
                ExplorerTableConfigurationSerializer.this.saveSortMode(groupingTableConfiguration);
                ExplorerTableConfigurationSerializer.this.saveVisibleColumns(groupingTableConfiguration);
                ExplorerTableConfigurationSerializer.this.saveColumnOrder(groupingTableConfiguration);
                ExplorerTableConfigurationSerializer.this.saveColumnSizes(groupingTableConfiguration);
                ExplorerTableConfigurationSerializer.this.saveExpandedGroups(groupingTableConfiguration);
                ExplorerTableConfigurationSerializer.this.saveCollapsedGroups(groupingTableConfiguration);
            }
        }, 250L, TimeUnit.MILLISECONDS);
    }
    
    /**
     * Grouping is restored before sorting, and visibility before order and sizes. Expanded groups
     * are applied before collapsed ones, so a key stored in both lists ends up collapsed.
     */
    @Override
    public void load(final GroupingTableConfiguration<FileSystemEntry> groupingTableConfiguration) {
        this.loadGroupMode(groupingTableConfiguration);
        this.loadSortMode(groupingTableConfiguration);
        this.loadVisibleColumns(groupingTableConfiguration);
        this.loadColumnOrder(groupingTableConfiguration);
        this.loadColumnSizes(groupingTableConfiguration);
        this.loadExpandedGroups(groupingTableConfiguration);
        this.loadCollapsedGroups(groupingTableConfiguration);
    }
    
    /**
     * A missing group column or mode is stored as an empty string, which loadGroupMode reads back
     * as "no grouping".
     */
    private void saveGroupMode(final GroupingTableConfiguration<FileSystemEntry> groupingTableConfiguration) {
        setAPrefProperty(this.fGroupColumnPref, getKeyToSave(groupingTableConfiguration.getGroupColumn()));
        setAPrefProperty(this.fGroupModePref, getKeyToSave(groupingTableConfiguration.getGroupMode()));
    }
    
    private void loadGroupMode(final GroupingTableConfiguration<FileSystemEntry> groupingTableConfiguration) {
        // A blank stored key gives a null column, which makes findMode return null, so
        // setGroupMode(null, null) clears the grouping.
        final GroupingTableColumn<FileSystemEntry> column = findColumn(groupingTableConfiguration, getAPrefProperty(this.fGroupColumnPref));
        final GroupingMode<FileSystemEntry> mode = findMode(column, getAPrefProperty(this.fGroupModePref));
        groupingTableConfiguration.setGroupMode(column, mode);
    }
    
    /**
     * The direction is stored on its own, so it is kept even when no sort column is set.
     */
    private void saveSortMode(final GroupingTableConfiguration<FileSystemEntry> groupingTableConfiguration) {
        setAPrefProperty(this.fSortColumnPref, getKeyToSave(groupingTableConfiguration.getSortColumn()));
        setAPrefProperty(this.fSortDescendingPref, groupingTableConfiguration.isSortedDescending());
    }
    
    private void loadSortMode(final GroupingTableConfiguration<FileSystemEntry> groupingTableConfiguration) {
        final GroupingTableColumn<FileSystemEntry> column = findColumn(groupingTableConfiguration, getAPrefProperty(this.fSortColumnPref));
        // An unknown or blank sort column leaves the current sort untouched instead of clearing
        // it.
        if (column != null) {
            groupingTableConfiguration.setSortColumnAndDescending(column, getAPrefProperty(this.fSortDescendingPref));
        }
    }
    
    /**
     * Only the attributes that are visible now are stored. They are appended after the visible
     * column keys in one array, which loadVisibleColumns checks against both kinds.
     */
    private void saveVisibleColumns(final GroupingTableConfiguration<FileSystemEntry> groupingTableConfiguration) {
        final List<VerticalAttribute<FileSystemEntry>> list = new ArrayList<VerticalAttribute<FileSystemEntry>>();
        for (final VerticalAttribute<FileSystemEntry> e : groupingTableConfiguration.getAllVerticalAttributes()) {
            if (groupingTableConfiguration.isVerticalAttributeOrColumnVisible(e)) {
                list.add(e);
            }
        }
        setAPrefProperty(this.fVisibleColumnsPref, getKeys(groupingTableConfiguration.getVisibleColumns(), list));
    }
    
    public void loadVisibleColumns(final GroupingTableConfiguration<FileSystemEntry> groupingTableConfiguration) {
        // A set gives constant-time lookup for each column and attribute key checked below.
        final Set<String> set = new HashSet<String>(Arrays.asList(getAPrefProperty(this.fVisibleColumnsPref)));
        // An empty stored list means nothing has been saved yet, so the default visibility stays
        // as it is.
        if (!set.isEmpty()) {
            for (final GroupingTableColumn<FileSystemEntry> groupingTableColumn : groupingTableConfiguration.getAllColumns()) {
                final String key = groupingTableColumn.getKey();
                // The "status" column is always hidden on load, even when its key was saved as
                // visible.
                groupingTableConfiguration.setColumnVisible(groupingTableColumn, set.contains(key) && !this.isStatusColumn(key));
            }
            for (final VerticalAttribute<FileSystemEntry> verticalAttribute : groupingTableConfiguration.getAllVerticalAttributes()) {
                groupingTableConfiguration.setVerticalAttributeVisible(verticalAttribute, set.contains(verticalAttribute.getKey()));
            }
        }
    }
    
    /**
     * Compares with the exact key "status", case-sensitive.
     */
    private boolean isStatusColumn(final String columnKey) {
        return columnKey.equals("status");
    }
    
    private void saveColumnOrder(final GroupingTableConfiguration<FileSystemEntry> groupingTableConfiguration) {
        // Stores the keys in getAllColumns order, which loadColumnOrder passes back to
        // setColumnDisplayOrderByKeys.
        setAPrefProperty(this.fColumnOrderPref, getKeys(groupingTableConfiguration.getAllColumns()));
    }
    
    private void loadColumnOrder(final GroupingTableConfiguration<FileSystemEntry> groupingTableConfiguration) {
        final String[] displayOrder = getAPrefProperty(this.fColumnOrderPref);
        // An empty array keeps the default order rather than applying an empty one.
        if (displayOrder.length > 0) {
            groupingTableConfiguration.setColumnDisplayOrderByKeys(Arrays.asList(displayOrder));
        }
    }
    
    /**
     * Sizes are stored by position, matching the order of getAllColumns.
     */
    private void saveColumnSizes(final GroupingTableConfiguration<FileSystemEntry> groupingTableConfiguration) {
        setAPrefProperty(this.fColumnSizesPref, getSizesToSave(groupingTableConfiguration, groupingTableConfiguration.getAllColumns()));
    }
    
    private void loadColumnSizes(final GroupingTableConfiguration<FileSystemEntry> groupingTableConfiguration) {
        final String[] sizes = getAPrefProperty(this.fColumnSizesPref);
        final List<GroupingTableColumn<FileSystemEntry>> allColumns = groupingTableConfiguration.getAllColumns();
        final Map<GroupingTableColumn<FileSystemEntry>, Integer> map = new HashMap<GroupingTableColumn<FileSystemEntry>, Integer>();
        // Sizes are applied only if the stored count matches the current column count. With three
        // columns and ["120","0","80"], the map becomes c0=120, c1=0, c2=80. With four stored
        // entries, an empty map is passed instead.
        if (sizes.length == allColumns.size()) {
            for (int i = 0; i < sizes.length; ++i) {
                // A non-numeric entry makes parseInt throw NumberFormatException, which stops the
                // rest of the load.
                map.put(allColumns.get(i), Integer.parseInt(sizes[i]));
            }
        }
        groupingTableConfiguration.setColumnSizes(map);
    }
    
    /**
     * Stores only group keys, not group contents.
     */
    private void saveExpandedGroups(final GroupingTableConfiguration<FileSystemEntry> groupingTableConfiguration) {
        setAPrefProperty(this.fExpandedGroupsPref, getGroupKeys(groupingTableConfiguration.getExpandedGroups()));
    }
    
    private void saveCollapsedGroups(final GroupingTableConfiguration<FileSystemEntry> groupingTableConfiguration) {
        setAPrefProperty(this.fCollapsedGroupsPref, getGroupKeys(groupingTableConfiguration.getCollapsedGroups()));
    }
    
    /**
     * Each group is rebuilt from its stored key, with an empty string as its second constructor
     * argument.
     */
    private void loadExpandedGroups(final GroupingTableConfiguration<FileSystemEntry> groupingTableConfiguration) {
        for (final String key : getAPrefProperty(this.fExpandedGroupsPref)) {
            groupingTableConfiguration.setExpanded(new Group<FileSystemEntry>(key, ""), true);
        }
    }
    
    private void loadCollapsedGroups(final GroupingTableConfiguration<FileSystemEntry> groupingTableConfiguration) {
        for (final String key : getAPrefProperty(this.fCollapsedGroupsPref)) {
            groupingTableConfiguration.setExpanded(new Group<FileSystemEntry>(key, ""), false);
        }
    }
    
    /**
     * A null or blank key returns null without asking the configuration to look it up.
     */
    private static <T> GroupingTableColumn<T> findColumn(final GroupingTableConfiguration<T> groupingTableConfiguration, final String key) {
        return (key == null || key.trim().isEmpty()) ? null : groupingTableConfiguration.getColumnByKey(key);
    }
    
    /**
     * Returns null when no column was found, so a stored mode is ignored without its column.
     */
    private static <T> GroupingMode<T> findMode(final GroupingTableColumn<T> groupingTableColumn, final String key) {
        return (groupingTableColumn == null || key == null || key.trim().isEmpty()) ? null : groupingTableColumn.getGroupingModeByKey(key);
    }
    
    private static <T> String getKeyToSave(final GroupingTableColumn<T> groupingTableColumn) {
        return (groupingTableColumn == null) ? "" : groupingTableColumn.getKey();
    }
    
    private static <T> String getKeyToSave(final GroupingMode<T> groupingMode) {
        return (groupingMode == null) ? "" : groupingMode.getKey();
    }
    
    /**
     * Reads exactly size() elements from the iterator, keeping the array in the collection's
     * iteration order.
     */
    private static <T> String[] getGroupKeys(final Collection<Group<T>> collection) {
        final String[] array = new String[collection.size()];
        final Iterator<Group<T>> iterator = collection.iterator();
        int i = 0;
        while (i < array.length) {
            array[i] = iterator.next().getKey();
            ++i;
        }
        return array;
    }
    
    private static <T> String[] getKeys(final List<GroupingTableColumn<T>> list) {
        final String[] array = new String[list.size()];
        for (int i = 0; i < array.length; ++i) {
            array[i] = list.get(i).getKey();
        }
        return array;
    }
    
    /**
     * The array is sized for both lists. Column keys fill it first and attribute keys follow, so
     * two columns and one attribute give [col0, col1, attr0].
     */
    private static <T> String[] getKeys(final List<GroupingTableColumn<T>> columns, final List<VerticalAttribute<T>> attributes) {
        final String[] array = new String[columns.size() + attributes.size()];
        int i = 0;
        final Iterator<GroupingTableColumn<T>> columnIterator = columns.iterator();
        while (columnIterator.hasNext()) {
            array[i++] = columnIterator.next().getKey();
        }
        final Iterator<VerticalAttribute<T>> attributeIterator = attributes.iterator();
        while (attributeIterator.hasNext()) {
            array[i++] = attributeIterator.next().getKey();
        }
        return array;
    }
    
    private static <T> String[] getSizesToSave(final GroupingTableConfiguration<T> groupingTableConfiguration, final List<GroupingTableColumn<T>> list) {
        final String[] array = new String[list.size()];
        for (int i = 0; i < array.length; ++i) {
            final GroupingTableConfiguration.ColumnSize columnSize = groupingTableConfiguration.getColumnSize(list.get(i));
            // A column with no configured size is written as "0", which keeps every position
            // filled so the saved array matches the column count.
            array[i] = (columnSize.isConfigured() ? String.valueOf(columnSize.getSize()) : "0");
        }
        return array;
    }
    
    /**
     * Checked setting errors are rethrown as RuntimeException. A ShutdownRuntimeException is
     * swallowed, so during shutdown the write is silently dropped.
     */
    public static <T> void setAPrefProperty(final Setting<T> setting, final T value) {
        try {
            setting.set(value);
        }
        catch (SettingTypeException | SettingNotFoundException | SettingAccessException | SettingValidationException e) {
            throw new RuntimeException(e);
        }
        catch (ShutdownRuntimeException ex) {}
    }
    
    /**
     * Returns null when a ShutdownRuntimeException occurs, so callers can get null instead of a
     * stored value while shutdown is in progress.
     */
    public static <T> T getAPrefProperty(final Setting<T> setting) {
        try {
            return setting.get();
        }
        catch (SettingTypeException | SettingNotFoundException e) {
        	throw new RuntimeException(e);
        }
        catch (ShutdownRuntimeException ex) {
            return null;
        }
    }

    /**
     * Runs tasks with a delay on one daemon thread, keeping at most one pending task for each key.
     */
    private static class Debouncer {
        private final ScheduledExecutorService scheduler;
        /**
         * A synchronized map, because debounce runs on caller threads while completed tasks remove
         * their entries on the scheduler thread.
         */
        private final Map<Object, Future<?> > delayedMap = Collections.synchronizedMap(new HashMap<>());

        Debouncer(String name) {
            scheduler = Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory(name));

            final GlobalEventListener listener = new GlobalEventListener() {
                @Override
                public void actionPerformed(final String event) {
                    // Iterating a synchronized map's key set needs the map's own lock, so this
                    // block blocks puts and removes from other threads while it cancels.
                    synchronized (delayedMap) {
                        Set<Object> keys = delayedMap.keySet();
                        for (Object key : keys) {
                            Future<?> future = delayedMap.get(key);
                            // Cancels with interrupt, so pending saves never run and a save
                            // already running is interrupted once shutdown is announced.
                            future.cancel(true);
                        }
                    }
                }
            };

            GlobalEventManager.addListener("shutdown", listener);
        }

        /**
         * Schedules the new task first, then cancels the one it replaced in the map. The wrapper
         * removes the key when the task finishes, even if it throws.
         */
        void debounce(final Object key, final Runnable runnable, long delay, TimeUnit unit) {
            // Here we cancel the current scheduled task.
            Future<?>  prev = delayedMap.put(key, scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    try {
                        runnable.run();
                    } finally {
                        delayedMap.remove(key);
                    }
                }
            }, delay, unit));
            // There is no previous task for a key on its first use, or after the last task for
            // that key has finished.
            if (prev != null) {
                prev.cancel(true);
            }
        }

        public void shutdown() {
            scheduler.shutdownNow();
        }
    }
}
