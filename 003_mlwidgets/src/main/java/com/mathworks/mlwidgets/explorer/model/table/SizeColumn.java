/*
 * Builds a sortable, groupable size column for a table of file system entries, combining a display
 * generator, a numeric comparator and a size grouping mode. Each public constructor supplies one
 * of the expansion provider or extension registry and passes null for the other.
 */
package com.mathworks.mlwidgets.explorer.model.table;

import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.model.vfs.VirtualFileSystem;
import com.mathworks.widgets.grouptable.GroupingTableColumn;

import java.util.Comparator;

public final class SizeColumn
{
    private final GroupingTableColumn<FileSystemEntry> fColumn;
    private final FileSystemExpansionProvider fProvider;
    private final ExtensionRegistry fExtensions;
    
    public static final String KEY = "size";

    public SizeColumn(final FileSystemExpansionProvider provider)
    {
        this(provider, null);
    }

    public SizeColumn(final ExtensionRegistry extensions)
    {
        this(null, extensions);
    }
    
    private SizeColumn(final FileSystemExpansionProvider provider, final ExtensionRegistry extensions)
    {
        fProvider = provider;
        fExtensions = extensions;
        // The column is built once here, and getColumn hands back this same instance on every
        // call.
        fColumn = new GroupingTableColumn<FileSystemEntry>(KEY, ExplorerResources.getString("table.size"), true, String.class, null, new FileSizeGenerator(fProvider, fExtensions), null, 
                new Comparator<FileSystemEntry>() {
                    public int compare(FileSystemEntry x, FileSystemEntry y)
                    {
                        // Sorting compares raw sizes as longs, not the displayed strings, after
                        // resolving mount points to their underlying entries.
                        return Long.valueOf(VirtualFileSystem.getUnderlyingEntryIfMountPoint(x).getSize())
                                .compareTo(Long.valueOf(VirtualFileSystem.getUnderlyingEntryIfMountPoint(y).getSize()));
                    }
                }, new SizeGroupingMode());
    }
    
    public GroupingTableColumn<FileSystemEntry> getColumn()
    {
        return fColumn;
    }
}
