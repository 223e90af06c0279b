/*
 * Drop target for text: dropped text becomes the code of a new favorite command, opened in
 * FavoriteCommandEditDialog. dragEnter and dragOver accept a copy when string or plain-text data
 * is offered, but drop itself reads only stringFlavor. The constructor flag decides whether the
 * new command starts marked for the Quick Access toolbar.
 */
package com.mathworks.mlwidgets.favoritecommands;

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

import javax.swing.SwingUtilities;

/**
 * A <code>DropTargetListener</code> which opens an editor if something which can be converted
 * to code is dropped onto the drop target.
 */
public class FavoriteCommandDropListener implements DropTargetListener
{
    /**
     * Copied into every dropped command's Quick Access setting.
     */
    private final boolean fPreselectQuickAccess;

    /** Creates a new instance of FavoriteCommandDropListener */
    public FavoriteCommandDropListener()
    {
        this(false);
    }

    /** Creates a new instance of FavoriteCommandDropListener */
    public FavoriteCommandDropListener(boolean preselectQuickAccess)
    {
        fPreselectQuickAccess = preselectQuickAccess;
    }

    public void dragEnter(DropTargetDragEvent e)
    {
        // Either text flavor is enough to accept a copy; any other data is refused, so the drag
        // shows as not droppable.
        if (e.isDataFlavorSupported(DataFlavor.stringFlavor) ||
            e.isDataFlavorSupported(DataFlavor.plainTextFlavor)) {
            e.acceptDrag(DnDConstants.ACTION_COPY);
        } else {
            e.rejectDrag();
        }
    }

    public void dragExit(DropTargetEvent e)
    {
    }

    public void dragOver(DropTargetDragEvent e)
    {
        if (e.isDataFlavorSupported(DataFlavor.stringFlavor) ||
            e.isDataFlavorSupported(DataFlavor.plainTextFlavor)) {
            e.acceptDrag(DnDConstants.ACTION_COPY);
        } else {
            e.rejectDrag();
        }
    }

    public void drop(DropTargetDropEvent e)
    {
        // Only stringFlavor is read here. A drag offering just plainTextFlavor passes dragEnter
        // and dragOver but is rejected at this point.
        if (e.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            e.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
            Transferable tr = e.getTransferable();
            String commandString = null;
            try {
                // If extraction fails, the exception is logged and commandString stays null; the
                // editor still opens, with no code.
                commandString = (String) tr.getTransferData(DataFlavor.stringFlavor);
            } catch (Exception ex) {
                Log.logException(ex);
            }

            // Prepare for launching the dialog
            Component source = (e.getSource() instanceof Component) ? (Component) e.getSource() : null;
            Window sourceWindow = (source != null) ? SwingUtilities.windowForComponent(source) : null;
            if (sourceWindow != null) {
                // The wait cursor covers building and showing the editor. It is cleared as soon as
                // invoke returns, not when the editor closes.
                GlobalCursor.setWait(sourceWindow);
            }

            // Launch the dialog with the code from the drop
            FavoriteCommandProperties props = new FavoriteCommandProperties();
            props.setCode(commandString);
            // Unlike CreateAction, the Quick Access choice comes from the listener's flag, not
            // from where the drop happened.
            props.setIsOnQuickToolBar(fPreselectQuickAccess);
            FavoriteCommandEditDialog.invoke(source, props);
            if (sourceWindow != null) {
                GlobalCursor.clear(sourceWindow);
            }
        } else {
            e.rejectDrop();
        }
    }

    public void dropActionChanged(DropTargetDragEvent e)
    {
    }
}
