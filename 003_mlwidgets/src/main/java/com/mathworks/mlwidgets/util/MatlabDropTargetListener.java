package com.mathworks.mlwidgets.util;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.mwswing.datatransfer.MJDataFlavor;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.datatransfer.MLDataFlavor;
import com.mathworks.widgets.datatransfer.SimpleVariableDefinition;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.io.IOException;

/**
 * MatlabDropTargetListener - This implementation of DropTargetListener opens files which are dragged
 * onto it.  This allows easy actions such as dragging a set of files into the MATLAB
 * desktop and have all the files which the user specifies for open open.
 */
public class MatlabDropTargetListener implements DropTargetListener
{
    private Matlab fMatlab = null;
    
    /**
     * Constructor
     */
    public MatlabDropTargetListener(Matlab matlab)
    {
        fMatlab = matlab;
    }
    
    /**
     * Fired when a dragged item enters the MATLAB dialog
     * @param evt
     */
    public void dragEnter(DropTargetDragEvent evt)
    {
    }
    
    /**
     * Fired when a dragged item leaves the MATLAB dialog
     * @param evt
     */
    public void dragExit(DropTargetEvent evt)
    {
    }
    
    /**
     * Fired when a dragged item is being dragged over the MATLAB dialog
     * @param evt
     */
    public void dragOver(DropTargetDragEvent evt)
    {
        // Any flavor other than a variable list or a file list falls through to rejection, so
        // dragOver never accepts an unknown payload.
        boolean bSupported = false;

        if (evt.isDataFlavorSupported(MLDataFlavor.simpleVariableListFlavor)){
            bSupported = true;
        }
        else if (evt.isDataFlavorSupported(DataFlavor.javaFileListFlavor)){

            // On the Mac the transferable is not decoded during the drag, so a list of only
            // directories is still accepted here and handled at drop.
            if (PlatformInfo.isMacintosh()) {
                
                //  File lists are always accepted on the Mac
                //
                bSupported = true;
            } else {
                
                //  Accept the file list only if it holds at least one non-directory entry
                //
                try {
                    // Decoding may throw; either failure is treated as unsupported so the drag is
                    // rejected rather than propagating out of the AWT callback.
                    bSupported = transferableContainsGenuineFile(evt.getTransferable());
                } catch (UnsupportedFlavorException e){
                    bSupported = false;
                } catch (IOException e){
                    bSupported = false;
                }
            }
        }
        else{
            bSupported = false;
        }

        //
        //  Report state
        //
        if (bSupported){
            // Only ACTION_COPY is offered; the dragged source is never moved or deleted.
            evt.acceptDrag(DnDConstants.ACTION_COPY);
        }
        else{
            evt.rejectDrag();
        }
    }

    /**
     * Fired when a dragged item is dropped onto MATLAB
     * @param evt
     */
    public void drop(DropTargetDropEvent evt)
    {
        // File lists are checked before variable lists here, the reverse of dragOver, so a payload
        // carrying both is opened as files.
        try{

            //  Try to open these files
            //
            if (evt.isDataFlavorSupported(DataFlavor.javaFileListFlavor)){
                // acceptDrop must come before getTransferable data is read, and dropComplete(true)
                // signals the source once every item has been handed to MATLAB.
                evt.acceptDrop(DnDConstants.ACTION_COPY);
                openFilesInTransferable(evt.getTransferable());
                evt.dropComplete(true);
                return;
            } else if (evt.isDataFlavorSupported(MLDataFlavor.simpleVariableListFlavor)){
                evt.acceptDrop(DnDConstants.ACTION_COPY);
                openVariablesInTransferable(evt.getTransferable());
                evt.dropComplete(true);
                return;
            }
        } catch (UnsupportedFlavorException e){
            e.printStackTrace();
        } catch (IOException e){
            e.printStackTrace();
        }
        
        // Reached when neither flavor is present or decoding threw; no partial dropComplete is
        // sent in that case.
        evt.rejectDrop();
    }

    /**
     * Fired when the action of thie drop is changed
     * @param evt
     */
    public void dropActionChanged(DropTargetDragEvent evt)
    {
    }

    /**
     * Returns whether the input transferable has genuine src file in it
     * @param source
     * @return true if it does
     * @exception java.awt.datatransfer.UnsupportedFlavorException, java.io.IOException
     */
    private static boolean transferableContainsGenuineFile(Transferable source) throws UnsupportedFlavorException, IOException
    {
        // Returns true when at least one entry is not a directory; an empty list counts as true.
        File[] files = MJDataFlavor.decodeJavaFileListFlavor(source);

        if(files.length < 1) {
            return true;
        }

        int i=0;
        boolean isFile = false;
        // Stops at the first non-directory entry, so at most one pass over the array.
        while (isFile == false && i < files.length) {
            isFile = ((File)files[i++]).isDirectory() ? false : true;
        }
        return isFile;
    }

    /**
     * Opens the files in the transferable by evaluating the required command in MATLAB
     * @throws java.awt.datatransfer.UnsupportedFlavorException,java.io.IOException
     * @param source
     */
    private void openFilesInTransferable(Transferable source) throws UnsupportedFlavorException,
                                                                     IOException
    {
        //  Try to open each file
        //
        File[] files = MJDataFlavor.decodeJavaFileListFlavor(source);
        for (int i = 0; i < files.length; i++){
            File file = files[i];
            
            // Files ending in .mat go to the workspace import path instead of MATLAB's open
            // command.
            if (file.getAbsolutePath().endsWith(".mat") == true) {
                WorkspaceCommands.importData(file);
            } else {
                // The path is quoted for a single-quoted MATLAB string, and try/end keeps a
                // failing open from raising an error in the console.
                fMatlab.evalConsoleOutput("try, open('" + StringUtils.quoteSingleQuotes(file.getAbsolutePath()) + "'); end");
            }
        }
    }
    
    /**
     * Opens the variables in the transferable by evaluating the required command in MATLAB
     * @throws java.awt.datatransfer.UnsupportedFlavorException,java.io.IOException
     * @param source
     */
    private void openVariablesInTransferable(Transferable source) throws UnsupportedFlavorException,
                                                                         IOException
    {
        //  Try to open each variable
        //
        SimpleVariableDefinition[] variables = MLDataFlavor.decodeSimpleVariableListFlavor(source);
        for (int i = 0; i < variables.length; i++){
            // Each variable name is quoted the same way so names with quotes survive the eval; no
            // output is echoed.
            fMatlab.evalNoOutput("openvar('" + StringUtils.quoteSingleQuotes(variables[i].getVariable()) + "');");
        }
    }
}
