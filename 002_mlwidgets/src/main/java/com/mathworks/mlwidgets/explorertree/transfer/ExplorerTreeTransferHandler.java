package com.mathworks.mlwidgets.explorertree.transfer;

import java.awt.datatransfer.Transferable;

/**
 * Callers ask for start info before startTransfer and finish info before finishTransfer, so the
 * two info methods decide whether and how a transfer proceeds; the other two do the work.
 */
public interface ExplorerTreeTransferHandler {

    /**
     * Dynamically alter the start of a transfer. This happens when a user initiates a drag or
     * issues a copy/cut command. For example, the handler can choose to display the copy cursor
     * during a drag or remove the copy option in a context menu based on who the user selected.
     *
     * @param context the contextual information about this drag and drop operation
     *
     * @return the transfer start info
     */
    TransferStartInfo getTransferStartInfo(TransferSourceContext context);

    /**
     * Dynamically alter the end of a transfer. This happens when a user drops an item or issues a
     * paste command. For example, the handler can choose to alter the default transfer type based
     * on who the user targeted for the drop.
     *
     * @param context the contextual information about this drag and drop operation
     *
     * @return the transfer finish info
     */
    TransferFinishInfo getTransferFinishInfo(TransferDestinationContext context);

    /**
     * Start a transfer. You can use the info in the context to determine precisely how which parts
     * of the ExplorerTrees nodes you would like to transfer.
     *
     * @param context the transfer source context
     *
     * @return the data to transfer
     */
    Transferable startTransfer(TransferSourceContext context);

    /**
     * Perform operations based on the successful finish of a transfer. Some examples are removing
     * selected files after a move or issuing an undo command that can't be done through the configured
     * controller. The passed data should still be available.
     *
     * @param context the transfer destination context
     */
    void finishTransfer(TransferDestinationContext context);
}
