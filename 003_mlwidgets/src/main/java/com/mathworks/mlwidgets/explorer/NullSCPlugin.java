/*
 * Implements SourceControlManagerPlugin with methods that do nothing. Configuration and folder
 * checks are empty, and the warning check returns 0. Its status column has an Icon cell class, no
 * grouping modes and a comparator under which every pair of entries is equal.
 */
package com.mathworks.mlwidgets.explorer;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.util.ComponentInjector;
import com.mathworks.mlwidgets.explorer.util.SourceControlManagerPlugin;
import com.mathworks.mlwidgets.explorer.widgets.table.FileTable;
import com.mathworks.widgets.grouptable.GroupingMode;
import com.mathworks.widgets.grouptable.GroupingTableColumn;
import com.mathworks.widgets.grouptable.GroupingTableConfiguration;
import com.mathworks.widgets.grouptable.GroupingTableEditor;

import java.io.File;
import java.util.Comparator;
import java.util.List;

import javax.swing.Icon;

/**
 * NullSCPlugin is used if no source control implementation is available. It has no actual behavior.
 */
final class NullSCPlugin implements SourceControlManagerPlugin {

    /**
     * Never assigned in this class, so the column is always built with a null editor.
     */
    GroupingTableEditor<FileSystemEntry> groupingTableEditor = null;

    public void setConfiguration(
            GroupingTableConfiguration<FileSystemEntry> cfg,
            FileTable table,
            ComponentInjector searchPanel) {}

    /**
     * Builds a new column object on each call, with identifier "status" and display name "Status".
     */
    public GroupingTableColumn<FileSystemEntry> getStatusColumn() {
        Comparator<FileSystemEntry> statusComparator;
        GroupingMode[] groupingModes;

        statusComparator = getEntryComparator();
        final String identifier = "status";
        final String displayName = "Status";
        final boolean direction = false;
        final Class<?> columnClass = Icon.class;
        // An empty array, so the column offers no grouping modes.
        groupingModes = new GroupingMode[0];

        final GroupingTableColumn<FileSystemEntry> col = new GroupingTableColumn<FileSystemEntry>(
                identifier,
                displayName,
                direction,
                columnClass,
                null,
                null,
                groupingTableEditor,
                statusComparator,
                groupingModes
        );
        return col;
    }

    public void checkForSourceControl(File folder) {}

    @Override
    public int warnIfUnderSourceControl(List<FileSystemEntry> entries) {
        // Returns 0 whatever the list holds, including an empty list.
        return 0;
    }

    private static Comparator<FileSystemEntry> getEntryComparator() {
        return new Comparator<FileSystemEntry>() {
            public int compare(FileSystemEntry entry1, FileSystemEntry entry2) {
                // Always returns 0, so sorting on this column never reorders entries by status.
                return entryCompare();
            }
            private int entryCompare() {
                // Comparing a string with itself gives 0.
                return "".compareTo("");
            }
        };
    }

}
