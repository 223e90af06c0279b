// Stand-in for the platform's grouped-table drag-and-drop support (com.mathworks.widgets.grouptable.transfer), written from its callers.
package com.mathworks.widgets.grouptable.transfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Data being pasted or dropped on a grouping table. */
public class Transfer {
    private final Transferable fTransferable;
    private final boolean fMove;

    public Transfer(Transferable transferable, boolean move) {
        fTransferable = transferable;
        fMove = move;
    }

    /** True when the data comes from a cut (or a move drag) rather than a copy. */
    public boolean isMove() {
        return fMove;
    }

    public boolean isDataFlavorAvailable(DataFlavor flavor) {
        return fTransferable.isDataFlavorSupported(flavor);
    }

    /** The data in the flavor; an IOException when the data is not there in that flavor. */
    public Object getTransferData(DataFlavor flavor) throws IOException {
        try {
            return fTransferable.getTransferData(flavor);
        } catch (UnsupportedFlavorException e) {
            throw new IOException("The data is not available as " + flavor.getHumanPresentableName(), e);
        }
    }

    /** The data of a list flavor as a list (empty when the flavor is not there or cannot be read). */
    @SuppressWarnings("unchecked")
    public <T> List<T> getTransferList(DataFlavor flavor) {
        List<T> result = new ArrayList<T>();
        if (!isDataFlavorAvailable(flavor)) {
            return result;
        }
        Object data;
        try {
            data = getTransferData(flavor);
        } catch (IOException e) {
            return result;
        }
        if (data instanceof List) {
            result.addAll((List<T>) data);
        } else if (data instanceof Object[]) {
            for (Object item : (Object[]) data) {
                result.add((T) item);
            }
        } else {
            result.add((T) data);
        }
        return result;
    }

    /** The files of the data (empty when it holds no readable file list). */
    @SuppressWarnings("unchecked")
    public List<File> getFileTransferList() {
        return this.<File>getTransferList(DataFlavor.javaFileListFlavor);
    }
}
