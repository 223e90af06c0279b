// Stand-in for the platform's grouped-table drag-and-drop support (com.mathworks.widgets.grouptable.transfer), written from its callers.
package com.mathworks.widgets.grouptable.transfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class TransferUtils {
    private TransferUtils() {
    }

    /** One transferable offering every flavor of the given ones (the first that has a flavor gives it). */
    public static Transferable combineFlavors(final Transferable[] transferables) {
        return new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                List<DataFlavor> flavors = new ArrayList<DataFlavor>();
                for (Transferable transferable : transferables) {
                    for (DataFlavor flavor : transferable.getTransferDataFlavors()) {
                        if (!flavors.contains(flavor)) {
                            flavors.add(flavor);
                        }
                    }
                }
                return flavors.toArray(new DataFlavor[0]);
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                for (Transferable transferable : transferables) {
                    if (transferable.isDataFlavorSupported(flavor)) {
                        return true;
                    }
                }
                return false;
            }

            public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
                for (Transferable transferable : transferables) {
                    if (transferable.isDataFlavorSupported(flavor)) {
                        return transferable.getTransferData(flavor);
                    }
                }
                throw new UnsupportedFlavorException(flavor);
            }
        };
    }
}
