// Stand-in for the platform's drag-and-drop and clipboard helpers (com.mathworks.mwswing.datatransfer), written from its callers.
package com.mathworks.mwswing.datatransfer;

public class MJDataFlavor {

    public static boolean isDecodableFileFlavor(java.awt.dnd.DropTargetDragEvent e) {
        return e.isDataFlavorSupported(java.awt.datatransfer.DataFlavor.javaFileListFlavor);
    }

    public static boolean isDecodableFileFlavor(java.awt.dnd.DropTargetDropEvent e) {
        return e.isDataFlavorSupported(java.awt.datatransfer.DataFlavor.javaFileListFlavor);
    }

    /** The files of a file-list transferable. */
    public static java.io.File[] decodeJavaFileListFlavor(java.awt.datatransfer.Transferable t) throws java.awt.datatransfer.UnsupportedFlavorException, java.io.IOException {
        return ((java.util.List<?>) t.getTransferData(java.awt.datatransfer.DataFlavor.javaFileListFlavor)).toArray(new java.io.File[0]);
    }
    public static final java.awt.datatransfer.DataFlavor javaFileListFlavor = java.awt.datatransfer.DataFlavor.javaFileListFlavor;

    /** A transferable carrying the files as a Java file list. */
    public static java.awt.datatransfer.Transferable encodeJavaFileListFlavor(final java.io.File[] files) {
        return new java.awt.datatransfer.Transferable() {
            public java.awt.datatransfer.DataFlavor[] getTransferDataFlavors() {
                return new java.awt.datatransfer.DataFlavor[]{java.awt.datatransfer.DataFlavor.javaFileListFlavor};
            }

            public boolean isDataFlavorSupported(java.awt.datatransfer.DataFlavor flavor) {
                return java.awt.datatransfer.DataFlavor.javaFileListFlavor.equals(flavor);
            }

            public Object getTransferData(java.awt.datatransfer.DataFlavor flavor) throws java.awt.datatransfer.UnsupportedFlavorException {
                if (!isDataFlavorSupported(flavor)) {
                    throw new java.awt.datatransfer.UnsupportedFlavorException(flavor);
                }
                return new java.util.ArrayList<java.io.File>(java.util.Arrays.asList(files));
            }
        };
    }

    public static final java.awt.datatransfer.DataFlavor stringFlavor = java.awt.datatransfer.DataFlavor.stringFlavor;
}
