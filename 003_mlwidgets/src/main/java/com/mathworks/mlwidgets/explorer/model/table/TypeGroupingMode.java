/*
 * Groups entries by the type-name decoration that the provider gives. It then orders the resulting
 * groups with the group comparator that FileTypeComparator derives from the same provider. The
 * grouping key is "type", matching TypeColumn's column key.
 */
package com.mathworks.mlwidgets.explorer.model.table;

import com.mathworks.matlab.api.explorer.CoreFileDecoration;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.util.Converter;
import com.mathworks.widgets.grouptable.Group;
import com.mathworks.widgets.grouptable.GroupingMode;
import com.mathworks.widgets.grouptable.GroupingTableUtils;

import java.util.Collections;
import java.util.List;

public final class TypeGroupingMode implements GroupingMode<FileSystemEntry>
{
    private final FileSystemExpansionProvider fProvider;

    public TypeGroupingMode(final FileSystemExpansionProvider provider)
    {
        fProvider = provider;
    }

    public String getKey()
    {
        return "type";
    }

    public String getName()
    {
        return ExplorerResources.getString("table.type");
    }

    public List<Group<FileSystemEntry>> getGroups(List<FileSystemEntry> sortedItems)
    {
        final List<Group<FileSystemEntry>> groups = GroupingTableUtils.generateDirectGrouping(sortedItems, new Converter<FileSystemEntry, String>()
        {
            @Override
            public String convert(final FileSystemEntry source)
            {
                // This uses the three-argument getDecoration with false, unlike TypeColumn's cell
                // converter, so group labels and cell text come from different calls.
                return fProvider.getDecoration(source, false, CoreFileDecoration.TYPE_NAME);
            }
        });
        // The list from generateDirectGrouping is sorted in place, so it must be modifiable.
        Collections.sort(groups, new FileTypeComparator(fProvider).toGroupComparator());
        return groups;
    }
}
