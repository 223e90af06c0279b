/*
 * Lets a workspace component act as both a drag source and a drop target. The constructor attaches
 * a drag gesture recognizer to the component; when a drag starts, the names from the graphable
 * info provider are packed into one transferable that offers both a variable-list flavor and a
 * comma-separated text flavor. As the drag source, this object receives the drag callbacks and
 * keeps the copy cursor showing. As a drop target, it accepts decodable file lists or MAT
 * reference lists and imports them through WorkspaceCommands, and it rejects any drop that nothing
 * handles.
 */
package com.mathworks.mlwidgets.workspace;

import com.mathworks.mlwidgets.workspace.graphics.IGraphableInfoProvider;
import com.mathworks.mlwidgets.workspace.util.WorkspaceIcon;
import com.mathworks.mwswing.datatransfer.MJDataFlavor;
import com.mathworks.mwswing.datatransfer.MJDragCursorUtilities;
import com.mathworks.mwswing.datatransfer.MJTransferable;
import com.mathworks.mwswing.datatransfer.TextSelection;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.datatransfer.MLDataFlavor;
import com.mathworks.widgets.datatransfer.SimpleVariableDefinition;
import com.mathworks.widgets.datatransfer.VariableIdentifier;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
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

public class WorkspaceDnDListener implements DropTargetListener,
DragGestureListener,
DragSourceListener {
	
    /**
     * Supplies the names of the selected variables at the moment a drag gesture is recognized.
     */
    private IGraphableInfoProvider fGIP;
	/**
	 * The component that is the drag source, also passed to WorkspaceCommands when variables are
	 * imported from a drop.
	 */
	private final Component fComponent;
    public WorkspaceDnDListener(Component component, IGraphableInfoProvider gip) {
        fGIP = gip;
        fComponent = component;
        DragSource dragSource = DragSource.getDefaultDragSource();
        // Registers this object as the gesture listener for copy or move gestures on the
        // component, so dragGestureRecognized runs when the user starts a drag there.
        dragSource.createDefaultDragGestureRecognizer(component,DnDConstants.ACTION_COPY_OR_MOVE, this);
    }
	
	public void dragGestureRecognized(DragGestureEvent dre) {
        // On the Mac a popup-trigger mouse press is not treated as a drag, so opening a context
        // menu does not start one.
        if (!isValidDragGesture(dre)) {
            return;
        }
		
        //Set up the data
        final String[] selectedVariableNames = fGIP.getGraphableNames();
        
        // With no selected names there is nothing to transfer, so no drag starts.
        if (selectedVariableNames.length == 0)
            return;
        
        final SimpleVariableDefinition[] selectedVariableDefinitions = new SimpleVariableDefinition[selectedVariableNames.length];
        // The first name is handled before the loop so that separators go only between names; for
        // example, {"a", "b", "c"} gives the text "a, b, c" and three definitions.
        StringBuilder selectedVariableString = new StringBuilder(selectedVariableNames[0]);
        selectedVariableDefinitions[0] = new SimpleVariableDefinition(new VariableIdentifier(selectedVariableNames[0], null, 0));
        
        for (int i = 1; i < selectedVariableNames.length; i++) {
            if (i < selectedVariableNames.length) {
                selectedVariableString.append(", ");
            }
            selectedVariableString.append(selectedVariableNames[i]);
            selectedVariableDefinitions[i] = new SimpleVariableDefinition(new VariableIdentifier(selectedVariableNames[i], null, 0));
        }
        
        final Transferable simpleVariablesContent = MLDataFlavor.encodeSimpleVariableListFlavor(selectedVariableDefinitions);
        final Transferable textContent = TextSelection.getTransferable(selectedVariableString.toString());
        // Combining both transferables lets a target take the drop either as a variable list or as
        // plain text.
        final Transferable combinedData = MJTransferable.getCombinedTransferable(new Transferable[] {simpleVariablesContent, textContent});
        
		try {
			// The drag uses the copy cursor and the default workspace icon at offset (0,0), and it
			// passes this object as the DragSourceListener so the cursor callbacks below receive
			// events.
			dre.startDrag(MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY),
                          WorkspaceIcon.getDefaultIcon().getImage(),
                          new Point(0,0), combinedData, this);
		} catch(InvalidDnDOperationException idoe) {
                // No need to fail if the drag is cancelled
        }
	}
	
	/**
	 * Any user action other than copy still gets the copy cursor; for a copy action the cursor is
	 * replaced only when it differs from the copy cursor.
	 */
	public void dragEnter(DragSourceDragEvent dsde) {
        Cursor newCursor = null;
		Cursor origCursor = dsde.getDragSourceContext().getCursor();
		switch ( dsde.getUserAction() ) {
        default:
            newCursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY);
            break;
		case DnDConstants.ACTION_COPY:
                // Set "copy" cursor
			if (!origCursor.equals(MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY))) {
                newCursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY);
            }
            break;
		}
        
        if (newCursor != null) {
            dsde.getDragSourceContext().setCursor(newCursor);
        }
	}
	
	public void dragExit(DragSourceEvent dce) {
		// On leaving a target, the cursor is set to the one MJDragCursorUtilities returns for this
		// code.
		dce.getDragSourceContext().setCursor(MJDragCursorUtilities.getCursor(7563));
	}
	
	/**
	 * Runs on every movement with the same rule as dragEnter, so the copy cursor stays shown.
	 */
	public void dragOver(DragSourceDragEvent dsde) {
        Cursor newCursor = null;
		Cursor origCursor = dsde.getDragSourceContext().getCursor();
		switch ( dsde.getUserAction() ) {
        default:
            newCursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY);
            break;
		case DnDConstants.ACTION_COPY:
                // Set "copy" cursor
			if (!origCursor.equals(MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY)) ) {
                newCursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY);
            }
            break;
		}
        
        if (newCursor != null) {
            dsde.getDragSourceContext().setCursor(newCursor);
        }
	}
	
	public void dragDropEnd(DragSourceDropEvent dsde) { }
	
	public void dropActionChanged( DragSourceDragEvent dsde ) { }
	
	
	
    public void dragEnter(DropTargetDragEvent dtde) {
	}
    
	public void dragExit(DropTargetEvent dte) {
	}
    
	/**
	 * While hovering, only decodable file lists and MAT reference lists are accepted, always as a
	 * copy; anything else is rejected.
	 */
	public void dragOver(DropTargetDragEvent dtde) {
        if(!MJDataFlavor.isDecodableFileFlavor(dtde) && !dtde.isDataFlavorSupported(MLDataFlavor.matReferenceListFlavor)) {
            dtde.rejectDrag();
        } else {
            dtde.acceptDrag(DnDConstants.ACTION_COPY);
        }
    }
    
    public void drop(DropTargetDropEvent dtde) {
        // File drops are tried first: each file is imported in array order and the drop completes
        // as successful. On a flavor or I/O failure the stack trace is printed and control falls
        // through to the variable import below.
        if(MJDataFlavor.isDecodableFileFlavor(dtde)) {
            try {
                dtde.acceptDrop(DnDConstants.ACTION_COPY);
                //Extract the information from the transferable object.
                final File[] wsData = MJDataFlavor.decodeJavaFileListFlavor(dtde.getTransferable());
                
                for(File f : wsData) {
                	WorkspaceCommands.importDataMat(f);
                }
                dtde.dropComplete(true);
                return;
            } catch (UnsupportedFlavorException ufe) {
                ufe.printStackTrace();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        // Any other content goes to WorkspaceCommands; when it returns false, the drop is
        // rejected.
        boolean result = WorkspaceCommands.importVariablesFromDropEvent(fComponent, dtde);
        if (result) {
        	return;
        }
        //Reject all data flavors we don't know how to handle:
        dtde.rejectDrop();
    }
	
	public void dropActionChanged(DropTargetDragEvent dtde) {
    }
    
    /**
     * Returns false only on the Mac, and only when the triggering mouse event is a popup trigger.
     */
    private static boolean isValidDragGesture(final DragGestureEvent dre) {
        if (PlatformInfo.isMacintosh()) {
            final InputEvent inputEvent = dre.getTriggerEvent();
            if (inputEvent instanceof MouseEvent) {
                final MouseEvent mouseEvent = (MouseEvent)inputEvent;
                if (mouseEvent.isPopupTrigger()) {
                    return false;
                }
            }
        }
        return true;
    }
}
