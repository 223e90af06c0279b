/*
 * Provides a location column and a grouping mode for the file table. The column shows each entry's
 * parent folder as its name followed by the grandparent path in parentheses. The grouping mode
 * puts entries into buckets by parent folder. Group keys and sort keys use the parent's full path
 * string, compared without regard to case, while the label is for display only. The column's
 * sorter keeps folders apart from files and breaks location ties by name, using UiFileSystemUtils
 * wrappers.
 */
package com.mathworks.mlwidgets.explorer.model.table;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.util.UiFileSystemUtils;
import com.mathworks.util.Converter;
import com.mathworks.widgets.grouptable.Group;
import com.mathworks.widgets.grouptable.GroupingMode;
import com.mathworks.widgets.grouptable.GroupingTableColumn;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;

public final class LocationColumn
{
    private final GroupingTableColumn<FileSystemEntry> fColumn;
    private final GroupingMode<FileSystemEntry> fGroupingMode;

    private static final String KEY = "location";
    /**
     * Resolved once, when the class loads, and used both as the column title and as the
     * grouping-mode name.
     */
    private static final String NAME = ExplorerResources.getString("table.location");

    public LocationColumn()
    {
        fGroupingMode = new GroupingMode<FileSystemEntry>() {
            public String getKey()
            {
                return KEY;
            }

            public String getName()
            {
                return NAME;
            }

            public List<Group<FileSystemEntry>> getGroups(@NotNull List<FileSystemEntry> entries)
            {
                // A TreeMap with case-insensitive keys returns groups sorted by path and merges
                // paths that differ only in case into one group. The first entry seen supplies
                // that group's key and display text. Example: "C:\Work" and "c:\work" form a
                // single group keyed "C:\Work".
                final Map<String, Group<FileSystemEntry>> groups = new TreeMap<String, Group<FileSystemEntry>>(new Comparator<String>()
                {
                    public int compare(String str1, String str2)
                    {
                        return str1.compareToIgnoreCase(str2);
                    }
                });
                // Within each group, entries keep the order they had in the input list.
                for (FileSystemEntry entry : entries) {
                    final String locationKey = getAbsoluteLocation(entry);
                    final String locationDisplay = getDisplayLocation(entry);

                    Group<FileSystemEntry> group = groups.get(locationKey);
                    if (group == null) {
                        group = new Group<FileSystemEntry>(locationKey, locationDisplay);
                        groups.put(locationKey, group);
                    }

                    group.addItem(entry);
                }

                // Copying the values gives callers a new list, in path order, that does not depend
                // on the map.
                return new ArrayList<Group<FileSystemEntry>>(groups.values());
            }
        };

        final Converter<FileSystemEntry, String> stringConverter = new Converter<FileSystemEntry, String>()
        {
            public String convert(FileSystemEntry fileSystemEntry)
            {
                return getDisplayLocation(fileSystemEntry);
            }
        };

        final Comparator<FileSystemEntry> locationComparator = new Comparator<FileSystemEntry>()
        {
            @Override
            public int compare(FileSystemEntry file1, FileSystemEntry file2)
            {
                // Compares full parent paths, not the display labels, so same-named folders in
                // different places stay apart.
                return getAbsoluteLocation(file1).compareToIgnoreCase(getAbsoluteLocation(file2));
            }
        };

        // The location comparator is first given a name tie-breaker and then wrapped so that
        // folders and files are kept apart.
        fColumn = new GroupingTableColumn<FileSystemEntry>(KEY, NAME, true, String.class, null, stringConverter, null,
                                                           UiFileSystemUtils.separateFoldersFromFiles(
                                                               UiFileSystemUtils.sortByNameTieBreaker(locationComparator)),
                                                           new GroupingMode[]{fGroupingMode});
    }

    public GroupingTableColumn<FileSystemEntry> getColumn()
    {
        return fColumn;
    }

    public GroupingMode<FileSystemEntry> getGroupingMode()
    {
        return fGroupingMode;
    }

    private static String getAbsoluteLocation(FileSystemEntry file)
    {
        // Precondition: the entry's location has a parent. Both the grouping and the comparator
        // use it without a null check.
        return file.getLocation().getParent().toString();
    }

    private static String getDisplayLocation(@NotNull FileSystemEntry file)
    {
        final FileLocation parent = file.getLocation().getParent();
        // The label is the parent's name, plus the grandparent path in parentheses when one
        // exists. A parent with no grandparent shows only its name.
        StringBuilder locationText = new StringBuilder(parent.getName());
        if (parent.getParent() != null) {
            locationText.append(" (").append(parent.getParent().toString()).append(")");
        }

        return locationText.toString();
    }
}
