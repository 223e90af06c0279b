// Stand-in for the platform's drag-and-drop and clipboard helpers (com.mathworks.mwswing.datatransfer), written from its callers.
package com.mathworks.mwswing.datatransfer;

public class DragAndDropUtilities {

    /** Tells the component that a drag from it has ended (a property change "dragDropEnd"). */
    public static void dragDropEndSendEvent(javax.swing.JComponent c) {
        c.putClientProperty("dragDropEnd", Long.valueOf(System.nanoTime()));
    }
}
