/*
 * Builds the file table's name column. Each name is shown with a trailing asterisk when the
 * entry's dirty-flag decoration is set, and the file can be renamed in place. Edits are checked by
 * MLFileSystemUtils.validateRename. An edit is skipped when the trimmed name is unchanged or the
 * source-control warning does not return 0; otherwise it goes to MLFileSystemUtils.rename. An
 * IOException shows an error dialog. Rows sort by raw entry name, and the column offers no
 * grouping modes.
 */
package com.mathworks.mlwidgets.explorer.model.table;

import com.mathworks.matlab.api.explorer.CoreFileDecoration;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.SourceControlManager;
import com.mathworks.mlwidgets.explorer.model.ExplorerExtensionRegistry;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.util.MLFileSystemUtils;
import com.mathworks.mlwidgets.explorer.util.UiFileSystemUtils;
import com.mathworks.mlwidgets.explorer.widgets.table.FileNameEditor;
import com.mathworks.mlwidgets.explorer.widgets.table.FileTable;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.util.Converter;
import com.mathworks.widgets.ValidityWithHelp;
import com.mathworks.widgets.grouptable.CloseableEditor;
import com.mathworks.widgets.grouptable.GroupingMode;
import com.mathworks.widgets.grouptable.GroupingTable;
import com.mathworks.widgets.grouptable.GroupingTableColumn;
import com.mathworks.widgets.grouptable.GroupingTableEditor;

import java.awt.Component;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JOptionPane;

import org.jetbrains.annotations.NotNull;

public final class NameColumn
{
    private final GroupingTableColumn<FileSystemEntry> fColumn;
    /**
     * Null when the column is built with the no-argument constructor; in that case the dirty flag
     * is read synchronously through the extension registry.
     */
    private final FileSystemExpansionProvider fProvider;
    public static final String KEY = "name";

    public NameColumn()
    {
        this(null);
    }

    public NameColumn(FileSystemExpansionProvider provider)
    {
        fProvider = provider;
        fColumn = new GroupingTableColumn<FileSystemEntry>(KEY, ExplorerResources.getString("table.name"),
                                                           false, String.class, null, new Converter<FileSystemEntry, String>()
                                                           {
                                                               public String convert(FileSystemEntry entry)
                                                               {
                                                                   // Example: a dirty entry named foo.m is shown as
                                                                   // "foo.m*". The asterisk exists only in the
                                                                   // displayed text; entry.getName() is unchanged.
                                                                   final Boolean dirty;
                                                                   if (fProvider == null) {
                                                                       dirty = UiFileSystemUtils.getDecorationSynchronously(entry,
                                                                                                                            CoreFileDecoration.IS_DIRTY_FLAG,
                                                                                                                            ExplorerExtensionRegistry.getInstance());
                                                                   } else {
                                                                       dirty = fProvider.getDecoration(entry, CoreFileDecoration.IS_DIRTY_FLAG);
                                                                   }

                                                                   return dirty ? entry.getName() + '*' : entry.getName();
                                                               }
                                                           }, new GroupingTableEditor<FileSystemEntry>()
            {
                @Override
                public boolean isEditable(FileSystemEntry fileSystemEntry)
                {
                    // Every entry is editable; the real checks happen in validateEdit and edit.
                    return true;
                }

                @Override
                public ValidityWithHelp validateEdit(FileSystemEntry entry, String editValue)
                {
                    // All naming rules are left to MLFileSystemUtils.validateRename.
                    return MLFileSystemUtils.validateRename(entry, editValue);
                }

                @Override
                public FileSystemEntry edit(@NotNull Component parentComponent, @NotNull FileSystemEntry entry,
                                            @NotNull String editValue)
                {
                    // Returning the same entry means no rename took place. The order matters: the
                    // source-control warning appears only for a real name change, and rename runs
                    // only when that warning returns 0. Example: editing "a.m" to " a.m " trims
                    // back to "a.m", so the entry is returned with no prompt.
                    try {
                        if (!hasFileNameChanged(entry, editValue))
                            return entry;
                        else if (SourceControlManager.warnIfUnderSourceControl(Arrays.asList(entry)) != 0)
                            return entry;
                        else
                            return MLFileSystemUtils.rename(parentComponent, entry, editValue);
                    } catch (IOException e) {
                        MJOptionPane.showMessageDialog(parentComponent,
                                                       ExplorerResources.getString("rename.error"),
                                                       ExplorerResources.getString("rename.error.title"), JOptionPane.ERROR_MESSAGE);
                    }

                    // Reached only after an IOException and its error dialog; null is returned
                    // instead of a renamed entry.
                    return null;
                }


                public CloseableEditor createCellEditor(GroupingTable<FileSystemEntry> table)
                {
                    // Requires the table to be a FileTable; any other GroupingTable makes the cast
                    // throw ClassCastException.
                    return new FileNameEditor((FileTable) table).getEditor();
                }
            }, new Comparator<FileSystemEntry>()
            {
                @Override
                public int compare(FileSystemEntry fileSystemEntry, FileSystemEntry fileSystemEntry1)
                {
                    // Compares raw names, so the dirty asterisk added for display never affects
                    // the order.
                    return UiFileSystemUtils.compareFileNamesForDisplay(fileSystemEntry.getName(), fileSystemEntry1.getName());
                }
            }, new GroupingMode[0]);
    }

    public GroupingTableColumn<FileSystemEntry> getColumn()
    {
        return fColumn;
    }

    /**
     * Trims surrounding whitespace and passes the result through stripTrailingDotOnWindows before
     * a case-sensitive comparison with the current name. So "A.m" against an entry named "a.m"
     * counts as a change.
     */
    private boolean hasFileNameChanged(@NotNull FileSystemEntry entry, @NotNull String newName)
    {
        final String strippedName = MLFileSystemUtils.stripTrailingDotOnWindows(newName.trim());
        return !entry.getName().equals(strippedName);
    }
}
