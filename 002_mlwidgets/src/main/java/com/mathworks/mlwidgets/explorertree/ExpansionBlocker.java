package com.mathworks.mlwidgets.explorertree;

/**
 * Defines how (or whether) a user should be able to expand or collapse an item
 * via double-click.
 */
public interface ExpansionBlocker {
    /**
     * Determines if a user should be allowed to expand an item via double-click.
     * 
     * @param handler
     *            an ExplorerTreeItem object.
     * @return true if the user should be able to expand an item via
     *         double-click.
     */
    boolean shouldExpandOnDoubleClick(final ExplorerTreeItem handler);

    /**
     * Determines if a user should be allowed to collapse an item via
     * double-click.
     * 
     * @param handler
     *            an ExplorerTreeItem object.
     * @return true if the user should be able to collapse an item via
     *         double-click.
     */
    boolean shouldCollapseOnDoubleClick(final ExplorerTreeItem handler);
}
