// Stand-in for the platform's drag-and-drop and clipboard helpers (com.mathworks.mwswing.datatransfer), written from its callers.
package com.mathworks.mwswing.datatransfer;

public class MJTransferable implements java.awt.datatransfer.Transferable {

    private final Object fData;
    private final java.awt.datatransfer.DataFlavor[] fFlavors;

    public MJTransferable(Object data, java.awt.datatransfer.DataFlavor flavor) {
        fData = data;
        fFlavors = new java.awt.datatransfer.DataFlavor[]{flavor};
    }

    public java.awt.datatransfer.DataFlavor[] getTransferDataFlavors() {
        return fFlavors.clone();
    }

    public boolean isDataFlavorSupported(java.awt.datatransfer.DataFlavor flavor) {
        for (java.awt.datatransfer.DataFlavor f : fFlavors) if (f.equals(flavor)) return true;
        return false;
    }

    public Object getTransferData(java.awt.datatransfer.DataFlavor flavor) throws java.awt.datatransfer.UnsupportedFlavorException {
        if (!isDataFlavorSupported(flavor)) throw new java.awt.datatransfer.UnsupportedFlavorException(flavor);
        return fData;
    }

    /** One transferable offering the flavors of all the given ones (the first that supports a flavor gives its data). */
    public static java.awt.datatransfer.Transferable getCombinedTransferable(final java.awt.datatransfer.Transferable... parts) {
        return new java.awt.datatransfer.Transferable() {
            public java.awt.datatransfer.DataFlavor[] getTransferDataFlavors() {
                java.util.List<java.awt.datatransfer.DataFlavor> l = new java.util.ArrayList<java.awt.datatransfer.DataFlavor>();
                for (java.awt.datatransfer.Transferable t : parts) if (t != null) l.addAll(java.util.Arrays.asList(t.getTransferDataFlavors()));
                return l.toArray(new java.awt.datatransfer.DataFlavor[0]);
            }
            public boolean isDataFlavorSupported(java.awt.datatransfer.DataFlavor f) {
                for (java.awt.datatransfer.Transferable t : parts) if (t != null && t.isDataFlavorSupported(f)) return true;
                return false;
            }
            public Object getTransferData(java.awt.datatransfer.DataFlavor f) throws java.awt.datatransfer.UnsupportedFlavorException, java.io.IOException {
                for (java.awt.datatransfer.Transferable t : parts) if (t != null && t.isDataFlavorSupported(f)) return t.getTransferData(f);
                throw new java.awt.datatransfer.UnsupportedFlavorException(f);
            }
        };
    }
}
