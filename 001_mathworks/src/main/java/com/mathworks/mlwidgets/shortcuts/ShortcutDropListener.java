/*
 * Accepts drags that carry string or plain-text data as copies. On a drop, it reads the dragged
 * string and opens the shortcut editor with that text, this listener's category and its
 * quick-access preselection flag. A wait cursor is shown on the source component's window while
 * the editor is invoked.
 */
package com.mathworks.mlwidgets.shortcuts;

import com.mathworks.mwswing.GlobalCursor;
import com.mathworks.util.Log;

import java.awt.Component;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

public class ShortcutDropListener implements DropTargetListener {

    private final String fCategory;
    private final boolean fPreselectQuickAccess;

    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.shortcuts.resources.RES_Shortcuts");

    /**
     * <p>Constructor for ShortcutDropListener without a category</p>.
     */
    public ShortcutDropListener() {
        // Delegates with no category, which in turn turns off quick-access preselection.
        this(null);
    }

    public ShortcutDropListener(String category) {
        this(category, false);
    }

    /**
     * <p>Constructor for ShortcutDropListener allows definition of the category for dropped shortcuts
     * and whether quick access is preselected</p>.
     */
    public ShortcutDropListener(String category, boolean preselectQuickAccess) {
        fPreselectQuickAccess = preselectQuickAccess;
        fCategory = category;
    }


    public void dragEnter(DropTargetDragEvent dtde) {
        // Either text flavor is accepted while dragging. However, drop below only proceeds for
        // stringFlavor and rejects plain-text-only data.
        if (dtde.isDataFlavorSupported(DataFlavor.stringFlavor) ||
                dtde.isDataFlavorSupported(DataFlavor.plainTextFlavor)) {
            dtde.acceptDrag(DnDConstants.ACTION_COPY);
        } else {
            dtde.rejectDrag();
        }
    }

    public void dragOver(DropTargetDragEvent dropTargetDragEvent) {
        if (dropTargetDragEvent.isDataFlavorSupported(DataFlavor.stringFlavor) ||
                dropTargetDragEvent.isDataFlavorSupported(DataFlavor.plainTextFlavor)) {
            dropTargetDragEvent.acceptDrag(DnDConstants.ACTION_COPY);
        } else {
            dropTargetDragEvent.rejectDrag();
        }
    }

    public void drop(DropTargetDropEvent dropTargetDropEvent) {
        if (dropTargetDropEvent.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            // The drop must be accepted before getTransferable data is read, or the transfer
            // cannot complete.
            dropTargetDropEvent.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
            Transferable t = dropTargetDropEvent.getTransferable();
            String s = null;
            try {
                // If extraction fails, the exception is only logged. s stays null and the editor
                // still opens, just without dropped text.
                s = (String) t.getTransferData(DataFlavor.stringFlavor);
            } catch (Exception e) {
                Log.logException(e);
            }

            Window window = null;
            // A window is found only when the event source is a Component. Otherwise no wait
            // cursor is shown.
            if (dropTargetDropEvent.getSource() instanceof Component) {
                window = SwingUtilities.windowForComponent((Component) dropTargetDropEvent.getSource());
            }

            if (window != null) {
                GlobalCursor.setWait(window);
            }
            // The editor is opened with the add title, the dropped text, this listener's category,
            // and the quick-access flag.
            ShortcutEditor.invoke(sRes.getString("shortcut.AddTitle"), null, s, null, fCategory, true, fPreselectQuickAccess);
            if (window != null) {
                GlobalCursor.clear(window);
            }
        } else {
            dropTargetDropEvent.rejectDrop();
        }

    }

    /**
     * Nothing needs undoing on exit because dragging never changes state.
     */
    public void dragExit(DropTargetEvent dropTargetEvent) {
    }

    public void dropActionChanged(DropTargetDragEvent dropTargetDragEvent) {
    }
}
