package com.mathworks.mlwidgets.explorertree.transfer;

import com.mathworks.mwswing.datatransfer.MJDragCursorUtilities;

import java.awt.Cursor;
import java.awt.dnd.DnDConstants;

/**
 * The type of transfer.
 */
public enum ExplorerTreeTransferType {

    /**
     * Copy the selected items from the source.
     */
    COPY(DnDConstants.ACTION_COPY),

    /**
     * Copy and then delete the selected items from the source.
     */
    MOVE(DnDConstants.ACTION_MOVE);

    /**
     * Cached drag cursor matching the DnD action, shared by every use of this constant.
     */
    private final Cursor fCursor;
    private final int fActionConstant;

    /**
     * The cursor is looked up once per constant when the enum is initialised, so getCursor always
     * returns the same instance for a given type.
     */
    ExplorerTreeTransferType(int dndConstant) {
        fActionConstant = dndConstant;
        fCursor = MJDragCursorUtilities.getCursor(dndConstant);
    }

    /**
     * Gets the cursor that should be associated with this transfer type.
     *
     * @return the cursor type.
     */
    public Cursor getCursor() {
        return fCursor;
    }

    /**
     * Gets the constant from java.awt.dnd.DnDConstants that defines
     * the {@code ExplorerTreeTransferType}.
     *
     * @return the dnd constant.
     */
    public int getActionConstant() {
        return fActionConstant;
    }
}
