package com.mathworks.mlwidgets.explorertree;

import java.io.File;

/**
 * Provide a context for adding details for a file to an ExplorerTree.
 */
public interface FileDetailContext {
    /**
     * File whose tree item receives the details.
     */
    public File getFile();
    public FileTreeItem getFileItem();
    public ExplorerTreeExtensions getExtensions();

    /**
     * Add an ExplorerTreeItem as a child of the item for this file.
     */
    public void addDetailNode(ExplorerTreeItem item);
}
