// Stand-in for the platform's drag-and-drop and clipboard helpers (com.mathworks.mwswing.datatransfer), written from its callers.
package com.mathworks.mwswing.datatransfer;

public class MJDragCursorUtilities {

    public static java.awt.Cursor getCursor(int dndAction) {
        return dndAction == java.awt.dnd.DnDConstants.ACTION_MOVE ? java.awt.dnd.DragSource.DefaultMoveDrop : java.awt.dnd.DragSource.DefaultCopyDrop;
    }

    /** The image dragged on the Mac; none elsewhere. */
    public static java.awt.Image getMacImageToDrag() {
        return null;
    }
}
