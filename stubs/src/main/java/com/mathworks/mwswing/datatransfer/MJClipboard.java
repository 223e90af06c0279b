// Stand-in for the platform's drag-and-drop and clipboard helpers (com.mathworks.mwswing.datatransfer), written from its callers.
package com.mathworks.mwswing.datatransfer;

public class MJClipboard {

    private static final MJClipboard sInstance = new MJClipboard();

    public static MJClipboard getMJClipboard() {
        return sInstance;
    }

    /** Puts the text (or the transferable) on the system clipboard. */
    public void setContents(Object contents, java.awt.datatransfer.ClipboardOwner owner) {
        java.awt.datatransfer.Transferable t = contents instanceof java.awt.datatransfer.Transferable
                ? (java.awt.datatransfer.Transferable) contents : new java.awt.datatransfer.StringSelection(String.valueOf(contents));
        java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().setContents(t, owner);
    }

    public java.awt.datatransfer.Transferable getContents(Object requestor) {
        return java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().getContents(requestor);
    }

    private static java.awt.datatransfer.Transferable sXSelection;

    /** The X primary selection where the system has one, else a selection kept for this program. */
    public void setXSelectionContents(String text) {
        java.awt.datatransfer.StringSelection s = new java.awt.datatransfer.StringSelection(text);
        java.awt.datatransfer.Clipboard sel = java.awt.GraphicsEnvironment.isHeadless() ? null : java.awt.Toolkit.getDefaultToolkit().getSystemSelection();
        if (sel != null) sel.setContents(s, null);
        else sXSelection = s;
    }

    public java.awt.datatransfer.Transferable getXSelectionContents(Object requestor) {
        java.awt.datatransfer.Clipboard sel = java.awt.GraphicsEnvironment.isHeadless() ? null : java.awt.Toolkit.getDefaultToolkit().getSystemSelection();
        return sel != null ? sel.getContents(requestor) : sXSelection;
    }

    private java.awt.datatransfer.Transferable fInternal;

    /** Puts contents on the system clipboard and keeps a richer form of them for this program. */
    public void setContents(java.awt.datatransfer.Transferable systemContents, java.awt.datatransfer.Transferable internalContents,
                            java.awt.datatransfer.ClipboardOwner owner) {
        fInternal = internalContents;
        try {
            java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().setContents(systemContents, owner);
        } catch (RuntimeException e) {
            // no system clipboard: the internal contents stay available
        }
    }

    public boolean isDataFlavorAvailable(java.awt.datatransfer.DataFlavor flavor) {
        if (fInternal != null && fInternal.isDataFlavorSupported(flavor)) return true;
        try {
            return java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().isDataFlavorAvailable(flavor);
        } catch (RuntimeException e) {
            return false;
        }
    }

    public Object getData(java.awt.datatransfer.DataFlavor flavor)
            throws java.awt.datatransfer.UnsupportedFlavorException, java.io.IOException {
        if (fInternal != null && fInternal.isDataFlavorSupported(flavor)) return fInternal.getTransferData(flavor);
        return java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().getData(flavor);
    }
}
