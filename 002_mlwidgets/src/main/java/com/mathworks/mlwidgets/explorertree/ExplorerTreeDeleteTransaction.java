package com.mathworks.mlwidgets.explorertree;

import java.io.File;

/**
 * Bookkeeping necessary to delete the item.
 * @see ExplorerTree#delete(boolean, ExplorerTreeItem...)
 * @see ExplorerTreeItemManager#delete(ExplorerTreeItemContext, ExplorerTreeDeleteTransaction)
 */
public interface ExplorerTreeDeleteTransaction {
    /**
     * What items to delete? They may be all from the same {@link ExplorerTreeItemManager}
     * or from other {@link ExplorerTreeItemManager}.
     *
     * @return the items to be deleted.
     */
    public ExplorerTreeItem[] getItems();

    /**
     * Whether the delete should be permanent.
     *
     * @return whether or not to perform the permanent delete or not.
     */
    public boolean isPermanentDeleteForced();

    /**
     * Queue the given file for deletion.
     *
     * @param pFileToDelete file to delete.
     */
    public void deleteFile(final File pFileToDelete);
}
