package com.mathworks.mlwidgets.explorertree.transfer;

import com.mathworks.mlwidgets.explorertree.ExplorerTree;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeItem;

/**
 * Information about the source (i.e. originating) tree and node selections
 * during a drag and drop or copy/cut command.
 */
public class TransferSourceContext {

    private final ExplorerTree fTree;
    private final ExplorerTreeItem[] fItems;
    /**
     * May be null; callers must check before using it.
     */
    private final ExplorerTreeTransferType fType;

    /**
     * Create a TransferSourceContext with the passed information. This will initialize it
     * with a null TransferType.
     *
     * @param tree  a not null ExplorerTree
     * @param items a not null list of TreeNodes (which can be empty)
     * @throws NullPointerException if items is null.
     */
    public TransferSourceContext(ExplorerTree tree, ExplorerTreeItem[] items) {
        // Delegates with a null type, so getType returns null for contexts built this way.
        this(tree, null, items);
    }

    /**
     * Create a TransferSourceContext with the passed information.
     *
     * @param tree  a not null ExplorerTree
     * @param type  a possibly null TransferType
     * @param items a not null list of TreeNodes (which can be empty)
     * @throws NullPointerException if items is null.
     */
    public TransferSourceContext(ExplorerTree tree,
                                 ExplorerTreeTransferType type,
                                 ExplorerTreeItem[] items) {
        fTree = tree;
        fType = type;
        // The array is cloned on the way in and in getItems, so neither the caller's array nor a
        // returned one can change this context's items; a null array fails here with
        // NullPointerException.
        fItems = items.clone();
    }

    /**
     * Gets the transfer source items.
     *
     * @return the tree items
     */
    public ExplorerTreeItem[] getItems() { return fItems.clone(); }

    /**
     * Gets the tree transfer source type. (This can be null if this context
     * was not created through the "start transfer" method.)
     *
     * @return a transfer source type or null
     */
    public ExplorerTreeTransferType getType() {
        return fType;
    }

    /**
     * Gets the source tree.
     *
     * @return the tree.
     */
    public ExplorerTree getTree() { return fTree; }

}
