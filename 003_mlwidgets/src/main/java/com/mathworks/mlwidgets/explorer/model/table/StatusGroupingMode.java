/*
 * Groups entries by the status string that an injected converter returns, under a key and with a
 * comparator that the caller also supplies. After grouping, each group is represented by its first
 * item. Groups are ordered by comparing those first items with the injected comparator. A group
 * with no items sorts ahead of one that has items.
 */
package com.mathworks.mlwidgets.explorer.model.table;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.util.Converter;
import com.mathworks.widgets.grouptable.Group;
import com.mathworks.widgets.grouptable.GroupingMode;
import com.mathworks.widgets.grouptable.GroupingTableUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StatusGroupingMode implements GroupingMode<FileSystemEntry>
{
    /**
     * Maps each entry to the label of the group it joins.
     */
    private final Converter<FileSystemEntry, String> fConverter;
    /**
     * Orders items, and through the group comparator, orders the groups themselves.
     */
    private final Comparator<FileSystemEntry> fComparator;
    /**
     * Returned by getKey unchanged; this mode has no key of its own.
     */
    private final String fKey;

    public StatusGroupingMode(Converter<FileSystemEntry, String> converter, Comparator<FileSystemEntry> comparator, String key)
    {
        fConverter = converter;
        fComparator = comparator;
        fKey = key;
    }

    public String getKey()
    {
        return fKey;
    }

    public String getName()
    {
        return ExplorerResources.getString("table.statusGroupTitle");
    }

    public List<Group<FileSystemEntry>> getGroups(List<FileSystemEntry> sortedItems)
    {
        final List<Group<FileSystemEntry>> groups = GroupingTableUtils.generateDirectGrouping(sortedItems, fConverter);
        // The grouping result is sorted in place, so the list it returns must be modifiable.
        Collections.sort(groups, new ProjectFileStatusComparator().toGroupComparator());
        return groups;
    }

    /**
     * Compares items by delegating to the outer fComparator. Its main use is toGroupComparator,
     * which lifts that item order to whole groups.
     */
    private class ProjectFileStatusComparator implements Comparator<FileSystemEntry>
    {
        @Override
        public int compare(FileSystemEntry o1, FileSystemEntry o2)
        {
            return fComparator.compare(o1, o2);
        }

        public Comparator<Group<FileSystemEntry>> toGroupComparator()
        {
            return new Comparator<Group<FileSystemEntry>>()
            {
                @Override
                public int compare(final Group<FileSystemEntry> group1, final Group<FileSystemEntry> group2)
                {
                    // Only each group's first item is compared, so the item order inside a group
                    // decides which entry stands for it.
                    final List<FileSystemEntry> items1 = group1.getItems();
                    final List<FileSystemEntry> items2 = group2.getItems();

                    final boolean empty1 = items1.isEmpty();
                    // XOR is true when exactly one group is empty. For example, with group1 empty
                    // and group2 non-empty, the result is -1, placing the empty group first.
                    if (empty1 ^ items2.isEmpty()) {
                        // Return the group that's empty
                        return empty1 ? -1 : 1;
                    }
                    if (empty1) {
                        // No data to compare
                        return 0;
                    }

                    return fComparator.compare(items1.get(0), items2.get(0));
                }
            };
        }
    }
}
