/*
 * Builds the icon column of the file table. Each cell shows the provider's ICON decoration for its
 * entry. Sorting uses a FileTypeComparator and grouping uses a TypeGroupingMode, and both are
 * built on the same provider, so icon, sort and grouping all read decorations from one source.
 */
package com.mathworks.mlwidgets.explorer.model.table;

import com.mathworks.common.icons.DocumentIcon;
import com.mathworks.matlab.api.explorer.CoreFileDecoration;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.util.Converter;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.grouptable.GroupingMode;
import com.mathworks.widgets.grouptable.GroupingTableColumn;

import javax.swing.Icon;

public final class IconColumn
{
    private final GroupingTableColumn<FileSystemEntry> fColumn;
    private final FileSystemExpansionProvider fProvider;

    /**
     * Identifier passed as the first argument of the column; callers can use it to refer to this
     * column.
     */
    public static final String KEY = "icon";

    public IconColumn(FileSystemExpansionProvider provider)
    {
        fProvider = provider;
        // The document icon passed here is chosen once, at construction, according to whether the
        // platform is a Mac.
        fColumn = new GroupingTableColumn<FileSystemEntry>(KEY, "table.icon", false, Icon.class,
                                                           PlatformInfo.isMacintosh() ? DocumentIcon.DOCUMENT_MAC.getIcon() :
                                                                                        DocumentIcon.DOCUMENT_NON_MAC.getIcon(),
                                                           new Converter<FileSystemEntry, Icon>()
                                                           {
                                                               public Icon convert(FileSystemEntry entry)
                                                               {
                                                                   // Each icon cell reads the ICON decoration from the
                                                                   // same provider that the comparator and the grouping
                                                                   // mode consult for type names.
                                                                   return fProvider.getDecoration(entry, CoreFileDecoration.ICON);
                                                               }
                                                           }, null, new FileTypeComparator(provider),
                                                           new GroupingMode[]{new TypeGroupingMode(provider)});
    }

    public GroupingTableColumn<FileSystemEntry> getColumn()
    {
        return fColumn;
    }
}
