package com.mathworks.mlwidgets.workspace;

import com.mathworks.mlwidgets.workspace.graphics.IGraphableInfoProvider;
import com.mathworks.mlwidgets.workspace.util.WorkspaceIcon;
import com.mathworks.mwswing.datatransfer.MJDataFlavor;
import com.mathworks.mwswing.datatransfer.MJDragCursorUtilities;
import com.mathworks.mwswing.datatransfer.MJTransferable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.datatransfer.MLDataFlavor;
import com.mathworks.widgets.datatransfer.SimpleVariableDefinition;
import com.mathworks.widgets.datatransfer.VariableIdentifier;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;

class WorkspaceDnDListener implements DropTargetListener, DragGestureListener, DragSourceListener  
{
    // Registers this listener as the drag gesture listener of the given component.
    WorkspaceDnDListener(Component dndc, IGraphableInfoProvider gip) 
    {
        fGIP = gip;
        DragSource dragSource = DragSource.getDefaultDragSource();
        dragSource.createDefaultDragGestureRecognizer(dndc, DnDConstants.ACTION_COPY_OR_MOVE, this);
    }

    
    // DragGestureListener method. Called when a drag gesture is recognized. 
    public void dragGestureRecognized(DragGestureEvent dge) 
    {    
        // On the Mac a popup trigger must not start a drag.
        if (!isValidDragGesture(dge))
            return;
        
        // Get info we need to create a transferable object.
        String[] theVarNames = fGIP.getGraphableNames();
        // The first name seeds the builder and svd[0] below, so an empty selection must return
        // here or those lines would index past the array.
        if (theVarNames.length == 0) // if no selected vars, do nothing
            return;

        // Now create a SimpleVariableDefinition[] array and a comma separated list of the names.
        SimpleVariableDefinition[] svd = new SimpleVariableDefinition[theVarNames.length];
        // The builder starts with the first name so the loop only prepends ", " before later
        // names; for names a, b, c the string is "a, b, c".
        StringBuilder sb = new StringBuilder(theVarNames[0]);
        svd[0] = new SimpleVariableDefinition(new VariableIdentifier(theVarNames[0], null));
        for (int i = 1; i < theVarNames.length; i++)
        {
            // Always true inside this loop, since i stays below the length.
            if (i < theVarNames.length)
                sb.append(", ");
            sb.append(theVarNames[i]);
            svd[i] = new SimpleVariableDefinition(new VariableIdentifier(theVarNames[i], null));
        }
        
        // Now create a Transferable object combining the variable list flavor
        // with a plain string of the variable names.
        Transferable[] tr = new Transferable[2];
        // Two flavors are offered: the variable list for targets that understand it and a plain
        // string of names for any text target.
        tr[0] = MLDataFlavor.encodeSimpleVariableListFlavor(svd);
        tr[1] = new StringSelection(sb.toString());
        final Transferable transferable = MJTransferable.getCombinedTransferable(tr);  
        
        // startDrag throws InvalidDnDOperationException when a drag is already in progress; the
        // gesture is then dropped silently.
        try
        {
            dge.startDrag(MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY), 
                    WorkspaceIcon.getDefaultIcon().getImage(), new Point(0, 0), transferable, this);
        }
        catch (InvalidDnDOperationException e)
        {
            // don't care. If this exception is called, then we should probably do nothing. 
        }        
    }

    private IGraphableInfoProvider fGIP;
    
    
    // DragSourceListener interface's methods follow.                      
    public void dragDropEnd(DragSourceDropEvent dsde)
    {
        // do absolutely nothing. 
    }
    
    public void dragEnter(DragSourceDragEvent dsde)
    { 
        Cursor newCursor = null;
        Cursor curCursor = dsde.getDragSourceContext().getCursor();
        // Every user action ends with the copy cursor; for a copy action the cursor is set only
        // when it differs, so repeated events don't reset it.
        switch (dsde.getUserAction()) 
        {
          case DnDConstants.ACTION_COPY :
              if (!curCursor.equals(MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY)))
                  newCursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY);
            break;
            
          default  :
              newCursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY);
            break;
        }
        
        if (newCursor != null)
            dsde.getDragSourceContext().setCursor(newCursor);
    }
    
    public void dragExit(DragSourceEvent dse)
    {
        // cursor shown once the drag has left the source
        dse.getDragSourceContext().setCursor(MJDragCursorUtilities.getCursor(7563));
    }
    
    public void dragOver(DragSourceDragEvent dsde)
    {
        Cursor newCursor = null;
        Cursor curCursor = dsde.getDragSourceContext().getCursor();
        // Same cursor rule as dragEnter, applied on every move over the source.
        switch (dsde.getUserAction()) 
        {
          case DnDConstants.ACTION_COPY :
              if (!curCursor.equals(MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY)))
                  newCursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY);
            break;
            
          default  :
              newCursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY);
            break;
        }
        
        if (newCursor != null)
            dsde.getDragSourceContext().setCursor(newCursor);
    }
    
    public void dropActionChanged(DragSourceDragEvent dsde)
    {
        // we don't use this, do nothing.
    }

    
    // DropTargetListener interface's methods follow.                      
    public void dragEnter(DropTargetDragEvent dtde)
    {
        // we don't care about entering, do nothing.
    }
    
    public void dragExit(DropTargetEvent dte)
    {
        // we don't do anything in this case, do nothing.
    }
    
    public void dragOver(DropTargetDragEvent dtde)
    {
        // only file lists may be dropped here
        if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
            dtde.acceptDrag(DnDConstants.ACTION_COPY);
        else
            dtde.rejectDrag();
    }
    
    public void drop(DropTargetDropEvent dtde)
    {
        try
        {
            // Any other flavor, or a failure while decoding or importing, falls through to
            // rejectDrop below.
            if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
            {
                // The drop must be accepted before the transferable's data is read.
                dtde.acceptDrop(DnDConstants.ACTION_COPY);
                
                // import each dropped file, in file list order.
                File[] files = MJDataFlavor.decodeJavaFileListFlavor(dtde.getTransferable());
                for (int i = 0; i < files.length; i++)
                    WorkspaceCommands.importDataSilentMat(files[i]);
                
                // successful drops.
                dtde.dropComplete(true);
                // Returning here keeps a completed drop from also being rejected below.
                return;
            }
        }
        catch (UnsupportedFlavorException e) 
        {    
            e.printStackTrace();
        }
        catch (IOException e) 
        {
            e.printStackTrace();
        }

        // what was dropped instead was not of any supported flavor. So don't do anything.
        dtde.rejectDrop();        
    }

    public void dropActionChanged(DropTargetDragEvent dtde)
    {
        // do nothing, we don't really care.
    }
    
    // utility method
    // On the Mac a mouse event that is a popup trigger is not a valid drag gesture.
    private static boolean isValidDragGesture(DragGestureEvent e)
    {
        boolean valid = true;
        
        if (PlatformInfo.isMacintosh())
        {
            InputEvent ie = e.getTriggerEvent();
            // On the Mac a right-click can also be recognized as a drag; a popup trigger must open
            // the menu instead.
            if ((ie instanceof MouseEvent) && ((MouseEvent)ie).isPopupTrigger())
                valid = false;
        }
        
        return valid;
    }
}
