/*
 * Gives item managers access to the file manager and the tree component during a call.
 */
package com.mathworks.mlwidgets.explorertree;

public interface ExplorerTreeItemContext {
    ExplorerTreeFileManager getFileManager();
    ExplorerTree getComponent();
}
