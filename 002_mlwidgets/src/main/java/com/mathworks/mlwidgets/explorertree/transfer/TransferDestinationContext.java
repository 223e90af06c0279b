package com.mathworks.mlwidgets.explorertree.transfer;

import com.mathworks.mlwidgets.explorertree.ExplorerTree;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeItem;

import java.awt.datatransfer.Transferable;

/**
 * The destination context for drag and drop or paste actions.
 */
public class TransferDestinationContext {

    /**
     * All three fields are fixed at construction; the context is read-only, though the
     * Transferable and tree themselves are not copied.
     */
    private final Transferable fData;
    private final ExplorerTreeItem fItem;
    private final ExplorerTree fTree;

    /**
     * Construct a valid destination context.
     *
     * @param tree        the destination tree
     * @param item        the destination node (or null if the root node is targeted)
     * @param data        the data to drop
     */
    public TransferDestinationContext(ExplorerTree tree,
                                      ExplorerTreeItem item,
                                      Transferable data) {
        fTree = tree;
        // A null item means the drop targets the root node rather than a missing target.
        fItem = item;
        fData = data;
    }

    /**
     * Get the data to be dropped.
     *
     * @return the data
     */
    public Transferable getData() { return fData; }

    /**
     * Get the target tree node (or null if the root is the target).
     *
     * @return the node
     */
    public ExplorerTreeItem getItem() {
        return fItem;
    }

    /**
     * Get the tree associated with this context.
     *
     * @return the destination tree
     */
    public ExplorerTree getTree() {
        return fTree;
    }
}
