package com.mathworks.mlwidgets.explorertree;

import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelListener;

/**
 * Context of an auto expander. Auto expanders can register listeners and issue
 * expansion requests.
 */
public interface AutoExpanderContext {
    /**
     * Add a listener for tree model events on the given item.
     * 
     * @param item
     *            the item to watch
     * @param listener
     *            the listener to add
     */
    void addTreeModelListener(ExplorerTreeItem item, TreeModelListener listener);

    /**
     * Add a listener for expand/collapse clicks.
     * 
     * @param item
     *            the item to watch
     * @param listener
     *            the listener to add
     */
    void addExpansionListener(ExplorerTreeItem item, TreeExpansionListener listener);

    /**
     * Test whether the corresponding node is expanded.
     * 
     * @param item
     *            the item to test
     * @return true if expanded
     */
    boolean isExpanded(ExplorerTreeItem item);

    /**
     * Expand the corresponding node.
     * 
     * @param item
     *            the item to expand
     */
    void expand(ExplorerTreeItem item);
}
