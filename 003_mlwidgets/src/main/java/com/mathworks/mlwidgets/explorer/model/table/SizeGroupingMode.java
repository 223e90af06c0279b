/*
 * Sorts file-system entries into small, medium and large groups for a grouping table keyed "size".
 * A mount point is measured by its underlying entry, but the entry from the input list is what
 * goes into the group. Items reach each group in the order they were given.
 */
package com.mathworks.mlwidgets.explorer.model.table;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.model.vfs.VirtualFileSystem;
import com.mathworks.widgets.grouptable.Group;
import com.mathworks.widgets.grouptable.GroupingMode;
import com.mathworks.widgets.grouptable.GroupingTableUtils;

import java.util.Arrays;
import java.util.List;

public final class SizeGroupingMode implements GroupingMode<FileSystemEntry>
{
    public String getKey()
    {
        return "size";
    }

    public String getName()
    {
        return ExplorerResources.getString("table.size");
    }

    public List<Group<FileSystemEntry>> getGroups(final List<FileSystemEntry> sortedItems)
    {
        final Group<FileSystemEntry> fSmall = new Group<FileSystemEntry>("small", ExplorerResources.getString("table.size.small"));
        final Group<FileSystemEntry> fMedium = new Group<FileSystemEntry>("medium", ExplorerResources.getString("table.size.medium"));
        final Group<FileSystemEntry> fLarge = new Group<FileSystemEntry>("large", ExplorerResources.getString("table.size.large"));

        for (final FileSystemEntry entry : sortedItems) {
            final FileSystemEntry unverlied = VirtualFileSystem.getUnderlyingEntryIfMountPoint(entry);
            // The size is read from the unwrapped entry. Below 8192 is small, 8192 through 262143
            // is medium, and 262144 or more is large. For example, 8191 goes to small, 8192 to
            // medium, and 300000 to large.
            if (unverlied.getSize() < 8192) {
                fSmall.addItem(entry);
            } else if (unverlied.getSize() < 262144) {
                fMedium.addItem(entry);
            } else {
                fLarge.addItem(entry);
            }
        }

        // The groups are handed over in small, medium, large order, so that order sets their
        // sequence in the result.
        return GroupingTableUtils.getNonEmptyGroups(Arrays.asList(fSmall, fMedium, fLarge));
    }
}
