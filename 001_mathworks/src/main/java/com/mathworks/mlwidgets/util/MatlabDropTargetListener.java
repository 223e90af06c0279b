package com.mathworks.mlwidgets.util;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.mwswing.datatransfer.MJDataFlavor;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.datatransfer.MLDataFlavor;
import com.mathworks.widgets.datatransfer.SimpleVariableDefinition;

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
 * A MatlabDropTargetListener can be registered on a DropTarget and will handle
 * drops of both Files and Variables. It will allow the drop if a decodable
 * file flavor or
 * <code>MLDataFlavor.simpleVariableListFlavor</code> are supported.
 * 
 */
public class MatlabDropTargetListener implements DropTargetListener {
    /** {@inheritDoc} */
    public void dragEnter(DropTargetDragEvent event) {}

    /** {@inheritDoc} */
    public void dragExit(DropTargetEvent event) {}

    /** {@inheritDoc} */
    public void dragOver(DropTargetDragEvent event) {
        // Variable lists are accepted outright; file drags are checked further only when no
        // variable flavor is offered.
        boolean dropHandled = event
                .isDataFlavorSupported(MLDataFlavor.simpleVariableListFlavor);
        if (!dropHandled && MJDataFlavor.isDecodableFileFlavor(event)) {
            // A drag reported as file list flavor is not necessarily a genuine file;
            // the only way to tell is to actually decode the file flavor.
            if(PlatformInfo.isMacintosh()) {
                // On the Mac, the drag is always accepted.
                dropHandled = true;
            }
            else {
                try {
                    // Decoding failures reject the drag rather than propagate.
                    dropHandled = transferableContainsGenuineFile(event.getTransferable());
                }
                catch (UnsupportedFlavorException ufe) {
                    dropHandled = false;
                }
                catch (IOException ioe) {
                    dropHandled = false;
                }
            }
        }

        if (dropHandled) {
            event.acceptDrag(DnDConstants.ACTION_COPY);
        }
        else {
            event.rejectDrag();
        }
    }

    /** {@inheritDoc} */
    public void drop(DropTargetDropEvent event) {
        try {
            // File flavors are checked before variables, so a transfer offering both is handled as
            // files.
            if (MJDataFlavor.isDecodableFileFlavor(event)) {
                event.acceptDrop(DnDConstants.ACTION_COPY);
                Transferable transferable = event.getTransferable();
                openFilesInTransferable(transferable);
                event.dropComplete(true);
                return;
            }
            else if (event
                    .isDataFlavorSupported(MLDataFlavor.simpleVariableListFlavor)) {
                event.acceptDrop(DnDConstants.ACTION_COPY);
                Transferable transferable = event.getTransferable();
                openVariablesInTransferable(transferable);
                event.dropComplete(true);
                return;
            }
        }
        catch (UnsupportedFlavorException ufe) {
            ufe.printStackTrace();
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
        }
        // Reached when neither flavor applies or decoding failed.
        event.rejectDrop();
    }

    /** {@inheritDoc} */
    public void dropActionChanged(DropTargetDragEvent event) {}

    /**
     * Identifies genuine incoming files, as opposed to drags that consist only of directories.
     * This code is not called on the Mac.
     * 
     * @param transferable -- the dragged-over Transferable being examined.
     * @return true if the list is empty or contains at least one entry that is not a directory.
     * @throws UnsupportedFlavorException
     * @throws IOException
     */
    private static boolean transferableContainsGenuineFile(Transferable transferable) throws UnsupportedFlavorException, IOException {
        // The only way to determine that this is incoming genuine file(s) is to actually decode the file flavor.
        File[] files = MJDataFlavor.decodeJavaFileListFlavor(transferable);
        // A list of only directories is rejected; any one non-directory entry accepts it.
        if (files.length == 0) {
            // An empty file list is accepted.
            return true;
        }
        int nValid = 0;
        // The loop stops at the first non-directory, leaving nValid at 1.
        for(int i = 0; (nValid == 0) && (i < files.length); i++) {
            if (! files[i].isDirectory()) {
                // Something that is not a directory is an acceptable file.
                nValid = 1;
            }
        }
        return nValid != 0;
    }

    /**
     * Utility to open files on the local MATLAB filesystem via OPEN calls. MAT files are
     * imported into the workspace instead.
     * 
     * @param transferable -- the dropped item, for which a file list flavor has been identified.
     * @throws UnsupportedFlavorException
     * @throws IOException
     */
    private void openFilesInTransferable(Transferable transferable) throws UnsupportedFlavorException, IOException {
        File[] files = MJDataFlavor.decodeJavaFileListFlavor(transferable);
        for (File file : files) {
            // The check is case-sensitive, so a name ending in ".MAT" goes to OPEN instead of
            // import.
            if (file.getAbsolutePath().endsWith(".mat")) {
                WorkspaceCommands.importData(file);
            }
            else {
                // Single quotes in the path are doubled so it stays inside the MATLAB string
                // literal; try/end keeps an OPEN error from reaching the console as a failure.
                new MatlabMCR("Drop target listener").evalConsoleOutput("try, open('" + StringUtils.quoteSingleQuotes(file.getAbsolutePath()) + "'); end");
            }
        }
    }

    /**
     * Support method for dragging WS variables into the desktop.
     */
    private void openVariablesInTransferable(Transferable transferable)
            throws UnsupportedFlavorException, IOException {
        // Each variable name is put into the command both as a quoted name and as an expression;
        // names are used as given.
        SimpleVariableDefinition[] defs = MLDataFlavor
                .decodeSimpleVariableListFlavor(transferable);
        for (SimpleVariableDefinition def : defs) {
            new MatlabMCR("Drop target listener").evalNoOutput("openvar('"
                    + def.getVariable() + "', " + def.getVariable() + ");");
        }
    }
}
