/*
 * Decides how an item looks and whether it can be deleted or renamed; ExplorerTreeItem forwards
 * its getAppearance, canDelete, isEditable and edit calls here, passing itself.
 */
package com.mathworks.mlwidgets.explorertree;

public interface ExplorerTreeItemManager {
    boolean canDelete(ExplorerTreeItemContext context, ExplorerTreeItem item);
    boolean delete(ExplorerTreeItemContext context, ExplorerTreeDeleteTransaction deleteTransaction);    
    boolean isEditable(ExplorerTreeItemContext context, ExplorerTreeItem item);
    boolean edit(ExplorerTreeItemContext context, ExplorerTreeItem item, String newName);
    ExplorerTreeItemAppearance getAppearance(ExplorerTreeItemContext context, ExplorerTreeItem item, ExplorerTreeItemState state);
}
