package com.mathworks.mlwidgets.explorertree.transfer;

import com.mathworks.mlwidgets.explorertree.ExplorerTreeItem;

import java.util.Arrays;

/**
 * Provides information about the start of a drag and drop or copy/cut action.
 */
public class TransferStartInfo {

    private final ExplorerTreeItem[] fItems;
    private final ExplorerTreeTransferType fDefaultType;
    private final ExplorerTreeTransferType[] fOtherTypes;

    /**
     * Construct a new start info.
     *
     * @param type          the default type of transfer
     * @param items         the transfer source items
     * @param otherTypes    other types to support
     */
    public TransferStartInfo(ExplorerTreeTransferType type,
                             ExplorerTreeItem[] items,
                             ExplorerTreeTransferType ... otherTypes) {
        // With assertions enabled, extra types demand a default type, since isAllowed and supports
        // treat the default as the primary choice; a null default with no extras is permitted and
        // marks the transfer as disallowed.
        assert otherTypes.length <= 0 || type != null : "A default transfer type is required.";
        fDefaultType = type;
        fItems = items.clone();
        // Varargs arrays can be passed in directly, so both arrays are cloned to keep this info
        // immutable after construction.
        fOtherTypes = otherTypes.clone();
    }

    /**
     * Check if the transfer type is allowed to be started.
     */
    public boolean isAllowed() {
        // A null default type is the sole signal that the transfer may not start.
        return fDefaultType != null;
    }

    /**
     * Check if a particular transfer type is supported.
     *
     * @param type the type of transfer
     *
     * @return whether or not the supplied type of transfer is supported
     */
    public boolean supports(ExplorerTreeTransferType type) {
        // Passing null returns true when there is no default type, because null == fDefaultType.
        return type == fDefaultType || Arrays.asList(fOtherTypes).contains(type);
    }

    /**
     * Gets the default transfer type. (This can be null if this
     * context was created for something other than a transfer.)
     *
     * @return a transfer type or null
     */
    public ExplorerTreeTransferType getDefaultType() {
        return fDefaultType;
    }

    /**
     * Gets the transfer source items.
     *
     * @return the tree items
     */
    public ExplorerTreeItem[] getItems() {
        return fItems.clone();
    }
}
