package com.mathworks.mlwidgets.explorertree;

import com.mathworks.jmi.MLFileIconUtils;
import com.mathworks.util.Cache;
import com.mathworks.util.Converter;

import java.io.File;
import java.io.IOException;

import javax.swing.Icon;

/**
 * A default implementation of the ExplorerTreeItemManager interface for
 * FileTreeItems which can be extended to meet custom requirements or used
 * 'as is'.
 */
public class DefaultFileTreeItemManager implements ExplorerTreeItemManager {
    /** Mode used to display labels in file trees */
    public enum LabelMode {
        SHORT_NAME_ONLY,
        PARENTHESIZE_PARENT_FOLDER,
        FULL_FOLDER_PATH,
        LONG_ROOT_SHORT_CHILDREN;
        /**
         * Gets the appropriate label to be displayed on a file tree node.
         *
         * @param item the ExplorerTreeItem whose label we want
         * @return This tree nodes label
         */
        public String getLabel(final FileTreeItem item) {
            final File file = item.getFile();

            final String parent = file.getParent();
            // A root such as "/" has no parent and no useful name, so every mode shows its full
            // path.
            if (parent == null) {
                return file.toString();
            }

            if (this == SHORT_NAME_ONLY) {
                return file.getName();
            } else if (this == PARENTHESIZE_PARENT_FOLDER) {
                if (item.isDirectory()) {
                    // For example, folder /a/b shows as "b (/a)"; plain files show only their
                    // name.
                    return file.getName() + " (" + parent + ")";
                }
                return file.getName();
            } else if (this == FULL_FOLDER_PATH) {
                if (item.isDirectory()) {
                    return file.getAbsolutePath();
                }
                return file.getName();
            } else if (this == LONG_ROOT_SHORT_CHILDREN) {

                // Only a directory whose parent is not a FileTreeItem, such as a top-level folder,
                // gets its absolute path; anything nested under another file item gets its short
                // name.
                if (item.isDirectory() && 
                    (item.getParent() == null || !(item.getParent() instanceof FileTreeItem))) {
                    
                    return item.getFile().getAbsolutePath();
                } else {
                    return item.getFile().getName();
                }
            } else {
                // Reached only if a constant is added to the enum without a branch here.
                throw new IllegalStateException("LabelMode " + this +
                        " is not handled in getLabel method");
            }
        }
    }

    /**
     * A getIcon implementation to be used by the Icon Cache
     */
    private static class IconCacheLoader implements Cache.Loader<File, Icon> {
        public Icon load(File key) throws IOException {
            // The directory flag is read when the icon is first loaded; a later change is not seen
            // while the entry stays cached.
            return MLFileIconUtils.getFileIcon(key, key.isDirectory());
        }
    }

    private static final int ICON_CACHE_SIZE = 512;

    private final LabelMode fLabelMode;
    private final Cache<File, Icon> fIconCache;
    // Icons of plain files are cached by file extension.
    private static final Cache<File, Icon> sExtensionCache =
        Cache.createIndirect(new IconCacheLoader(), new Converter<File, String>() {
            public String convert(final File item) {
                return DefaultFileTreeItemManager.getExtension(item);
            }
        }, ICON_CACHE_SIZE);

    /**
     * Constructor creates a DefaultFileTreeItemManager using
     * LabelMode.SHORT_NAME_ONLY.
     */
    public DefaultFileTreeItemManager() {
        this(LabelMode.SHORT_NAME_ONLY);
    }

    /**
     * Constructor creates a FileTreeItemManager using the label mode specified.
     *
     * @param labelMode the {@link LabelMode} which will be used by this
     *            manager
     */
    public DefaultFileTreeItemManager(final LabelMode labelMode) {
        fLabelMode = labelMode;
        // Directory icons are cached per File in a cache owned by each manager, holding up to 512
        // entries.
        fIconCache = new Cache<File,Icon>(new IconCacheLoader(), ICON_CACHE_SIZE);
    }

    public boolean canDelete(final ExplorerTreeItemContext context,
            final ExplorerTreeItem item) {
        final FileTreeItem fileItem = (FileTreeItem) item;
        return context.getFileManager().canDelete(fileItem.getFile());
    }

    public boolean delete(final ExplorerTreeItemContext context,
            final ExplorerTreeDeleteTransaction deleteTransaction) {
        
        // Deletion is only queued on the transaction; this method always returns true.
        for (final File f : ExplorerTreeUtils.getFiles(deleteTransaction.getItems())) {
            deleteTransaction.deleteFile(f);
        }

        return true;
    }

    public boolean edit(final ExplorerTreeItemContext context,
            final ExplorerTreeItem item, final String newLabel) {
        final FileTreeItem fileItem = (FileTreeItem) item;
        // An absolute copy ensures getParentFile is non-null, so the new name is resolved in the
        // same folder.
        final File oldFile = new File(fileItem.getFile().getAbsolutePath());
        final File newFile = new File(oldFile.getParentFile(), newLabel);

        if (context.getFileManager().rename(oldFile, newFile)) {
            // The item is pointed at the new file only after the rename succeeds, so it never
            // refers to a file that does not exist.
            fileItem.setFile(newFile);
            return true;
        }

        return false;
    }

    public boolean isEditable(final ExplorerTreeItemContext context,
            final ExplorerTreeItem item) {
        final FileTreeItem fileItem = (FileTreeItem) item;
        return context.getFileManager().canRename(fileItem.getFile());
    }

    public ExplorerTreeItemAppearance getAppearance(
            final ExplorerTreeItemContext context, final ExplorerTreeItem item,
            final ExplorerTreeItemState state) {
        final FileTreeItem fileItem = (FileTreeItem) item;
        
        Icon icon = null;

        try {
            if (fileItem.getFile() != null) {
                // Plain files use the extension-keyed cache and directories use the per-File
                // cache.
                if (!fileItem.isDirectory()) {
                    icon = sExtensionCache.get(fileItem.getFile());
                } else {
                    icon = fIconCache.get(fileItem.getFile());
                }
            }
        } catch (IOException ioe) { // No icon will be displayed
        }

        // When adding or renaming a node, just show the last piece of the path.
        if (state.isBeingEdited()) {
            // While the item is being edited, its short name is shown whatever the label mode, so
            // the text the user edits is the file name that edit() renames.
            return new ExplorerTreeItemAppearance(fileItem.getFile().getName(), icon);
        } else {
            // Show the appropriate label
            return new ExplorerTreeItemAppearance(fLabelMode.getLabel(fileItem), icon);
        } 
    }

    /**
     * Returns the extension of the file's name.
     *
     * @param file whose extension we want
     * @return the extension without the dot, or an empty string if there is none
     */
    private static String getExtension(File file) {
        final String filename = file.getName();
        // For example, "a.tar.gz" gives "gz", "Makefile" gives "" and ".bashrc" gives "bashrc".
        int idx = filename.lastIndexOf(".");
        if (idx >= 0) {
            // Don't return the ".".
            return filename.substring(idx+1);
        } else {
            return "";
        }
    }
}
