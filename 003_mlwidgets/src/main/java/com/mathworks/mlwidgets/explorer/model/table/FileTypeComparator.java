/*
 * Orders file-system entries for the type column. Mount points are first replaced by their
 * underlying entries. Two folders compare by name alone. Any other pair compares by filename
 * extension, then by the provider's type-name decoration, then by name. The extension and name
 * steps ignore case, but the type-name step does not. toGroupComparator applies the same ordering
 * to the first item of each group and puts empty groups ahead of non-empty ones.
 */
package com.mathworks.mlwidgets.explorer.model.table;

import com.mathworks.matlab.api.explorer.CoreFileDecoration;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.vfs.VirtualFileSystem;
import com.mathworks.widgets.grouptable.Group;

import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.jetbrains.annotations.NotNull;

final class FileTypeComparator implements Comparator<FileSystemEntry>
{
    /**
     * Supplies the type-name decoration, which is read only when two extensions tie.
     */
    private final FileSystemExpansionProvider fProvider;

    FileTypeComparator(FileSystemExpansionProvider provider)
    {
        fProvider = provider;
    }

    public int compare(FileSystemEntry entry1, FileSystemEntry entry2)
    {
        entry1 = VirtualFileSystem.getUnderlyingEntryIfMountPoint(entry1);
        entry2 = VirtualFileSystem.getUnderlyingEntryIfMountPoint(entry2);

        final String name1 = entry1.getName();
        final String name2 = entry2.getName();
        // This shortcut needs both entries to be folders. A folder paired with a file falls
        // through to the extension step, where a folder name with no dot yields an empty extension
        // and sorts before any file that has one.
        if (entry1.isFolder() && entry2.isFolder()) {
            return name1.compareToIgnoreCase(name2);
        }

        final String ext1 = FilenameUtils.getExtension(name1);
        final String ext2 = FilenameUtils.getExtension(name2);
        int result = ext1.compareToIgnoreCase(ext2);

        // Example: "b.txt" and "A.TXT" tie on extension, so type names decide. If those also tie,
        // "A.TXT" sorts first by name.
        if (result == 0) {
            String type1 = fProvider.getDecoration(entry1, false, CoreFileDecoration.TYPE_NAME);
            String type2 = fProvider.getDecoration(entry2, false, CoreFileDecoration.TYPE_NAME);

            // Missing type names become empty strings, which sort before any named type; a null
            // argument would make compareTo throw.
            if (type1 == null) {
                type1 = "";
            }
            if (type2 == null) {
                type2 = "";
            }

            result = type1.compareTo(type2);
        }

        if (result == 0) {
            result = name1.compareToIgnoreCase(name2);
        }

        return result;
    }

    /**
     * @return a comparator that compares the first item in each group.
     */
    @NotNull
    public Comparator<Group<FileSystemEntry>> toGroupComparator()
    {
        return new Comparator<Group<FileSystemEntry>>() {
            @Override
            public int compare(@NotNull Group<FileSystemEntry> group1, @NotNull Group<FileSystemEntry> group2)
            {
                List<FileSystemEntry> items1 = group1.getItems();
                List<FileSystemEntry> items2 = group2.getItems();
                // If exactly one list is empty, the empty group sorts first. Two empty groups are
                // equal, so get(0) below is reached only when both groups have items.
                if (items1.isEmpty() ^ items2.isEmpty()) {
                    return items1.isEmpty() ? -1 : 1;
                } else if (items1.isEmpty()) {
                    return 0;
                }

                return FileTypeComparator.this.compare(group1.getItems().get(0), group2.getItems().get(0));
            }
        };
    }
}
