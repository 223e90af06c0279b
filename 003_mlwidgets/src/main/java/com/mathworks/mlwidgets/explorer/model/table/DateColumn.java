/*
 * Defines the "modified" column of the file table. Each cell's text comes from the expansion
 * provider's display-date decoration, while sorting and grouping use the entry's raw modification
 * date, through a comparator and a single DateGroupingMode.
 */
package com.mathworks.mlwidgets.explorer.model.table;

import com.mathworks.matlab.api.explorer.CoreFileDecoration;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.util.Converter;
import com.mathworks.widgets.grouptable.GroupingMode;
import com.mathworks.widgets.grouptable.GroupingTableColumn;

import java.util.Comparator;

/**
 * Provides a file system column showing the date a file was last modified.
 */
public final class DateColumn {
    private final GroupingTableColumn<FileSystemEntry> fColumn;
    private final FileSystemExpansionProvider fProvider;

    /**
     * Column key, also returned by DateGroupingMode.getKey, which ties that grouping mode to this
     * column.
     */
    public static final String KEY = "modified";

    public DateColumn(final FileSystemExpansionProvider provider) {
        fProvider = provider;
        fColumn = new GroupingTableColumn<FileSystemEntry>(KEY, ExplorerResources.getString("table.modified"), true, String.class, null,
                new Converter<FileSystemEntry, String>() {
                    @Override
                    public String convert(final FileSystemEntry item) {
                        return fProvider.getDecoration(item, CoreFileDecoration.DISPLAY_DATE);
                    }
                },
                null,
                new Comparator<FileSystemEntry>() {
                    @Override
                    public int compare(final FileSystemEntry o1, final FileSystemEntry o2) {
                        // Orders rows by the Date values themselves rather than by the displayed
                        // string, so they sort by time whatever text format the decoration uses.
                        return o1.getDateModified().compareTo(o2.getDateModified());
                    }
                },
                new GroupingMode[]{new DateGroupingMode()}
        );
    }

    public GroupingTableColumn<FileSystemEntry> getColumn() {
        return fColumn;
    }
}
