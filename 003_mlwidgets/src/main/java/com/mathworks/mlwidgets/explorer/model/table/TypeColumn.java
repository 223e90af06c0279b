/*
 * Builds the "type" column of a file grouping table. Each cell shows the type-name decoration that
 * the provider gives for its entry. The column is sorted by FileTypeComparator and offers
 * TypeGroupingMode as its one grouping mode. All three share the same provider.
 */
package com.mathworks.mlwidgets.explorer.model.table;

import com.mathworks.matlab.api.explorer.CoreFileDecoration;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.util.Converter;
import com.mathworks.widgets.grouptable.GroupingMode;
import com.mathworks.widgets.grouptable.GroupingTableColumn;

public final class TypeColumn
{
    /**
     * Built once in the constructor; getColumn hands out this same instance every time.
     */
    private final GroupingTableColumn<FileSystemEntry> fColumn;
    private final FileSystemExpansionProvider fProvider;

    public TypeColumn(final FileSystemExpansionProvider provider)
    {
        fProvider = provider;
        fColumn = new GroupingTableColumn<FileSystemEntry>("type", ExplorerResources.getString("table.type"),
            true,
            String.class,
            null,
            new Converter<FileSystemEntry, String>()
            {
                @Override
                public String convert(FileSystemEntry source)
                {
                    // Cell text uses the two-argument getDecoration. TypeGroupingMode instead
                    // passes an extra false to build its group labels.
                    return fProvider.getDecoration(source, CoreFileDecoration.TYPE_NAME);
                }
            },
            null,
            new FileTypeComparator(fProvider),
            new GroupingMode[]{new TypeGroupingMode(fProvider)});
    }

    public GroupingTableColumn<FileSystemEntry> getColumn()
    {
        return fColumn;
    }
}
