/*
 * Handles drag-and-drop onto a MATLAB component, accepting drags as copies only when they carry a
 * file list or a simple variable list. On drop, a file list is checked before a variable list:
 * .mat files go to workspace import, other paths are opened through a console eval, and variable
 * names are passed to openvar. The Matlab instance given to the constructor performs every eval.
 * Decoding failures are printed and the drop is rejected.
 */
package com.mathworks.mlwidgets.util;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.mwswing.datatransfer.MJDataFlavor;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.datatransfer.MLDataFlavor;
import com.mathworks.widgets.datatransfer.SimpleVariableDefinition;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

/**
 * Accepts dropped file lists and variable lists: .mat files are imported,
 * other files are opened and variables are opened in the variable editor.
 */
public class MatlabDropTargetListener implements DropTargetListener {
    private Matlab fMatlab = null;

    /**
     * Matches a letter followed by word characters, optionally repeated after dots, so "s.field1"
     * matches but "1x" or "a(2)" does not.
     */
    private static final Pattern VARIABLE_NAME =
        Pattern.compile("[A-Za-z]\\w*(\\.[A-Za-z]\\w*)*");

    public MatlabDropTargetListener(Matlab matlab) {
        fMatlab = matlab;
    }

    public void dragEnter(DropTargetDragEvent dtde) {
    }

    public void dragExit(DropTargetEvent dte) {
    }

    public void dragOver(DropTargetDragEvent dtde) {
        if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)
            || dtde.isDataFlavorSupported(MLDataFlavor.simpleVariableListFlavor)) {
            dtde.acceptDrag(DnDConstants.ACTION_COPY);
        } else {
            dtde.rejectDrag();
        }
    }

    public void drop(DropTargetDropEvent dtde) {
        try {
            if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                dtde.acceptDrop(DnDConstants.ACTION_COPY);
                File[] files =
                    MJDataFlavor.decodeJavaFileListFlavor(dtde.getTransferable());
                for (int i = 0; i < files.length; i++) {
                    // The suffix test is case-sensitive, so "data.MAT" is opened rather than
                    // imported.
                    if (files[i].getAbsolutePath().endsWith(".mat")) {
                        WorkspaceCommands.importData(files[i]);
                    } else {
                        // The try/end wrapper keeps a file that open cannot handle from raising an
                        // error in the console.
                        fMatlab.evalConsoleOutput(
                            "try, open('"
                            + StringUtils.quoteSingleQuotes(files[i].getAbsolutePath())
                            + "'); end");
                    }
                }
                dtde.dropComplete(true);
                return;
            } else if (dtde.isDataFlavorSupported(MLDataFlavor.simpleVariableListFlavor)) {
                dtde.acceptDrop(DnDConstants.ACTION_COPY);
                SimpleVariableDefinition[] vars =
                    MLDataFlavor.decodeSimpleVariableListFlavor(dtde.getTransferable());
                for (int i = 0; i < vars.length; i++) {
                    String name = vars[i].getVariable();
                    if (name == null || !VARIABLE_NAME.matcher(name).matches()) {
                        continue;
                    }
                    // The name is used twice, quoted as openvar's first argument and bare as the
                    // value to open, which is why it must match VARIABLE_NAME before being
                    // evaluated.
                    fMatlab.evalNoOutput("openvar('" + StringUtils.quoteSingleQuotes(name) + "', "
                                         + name + ");");
                }
                dtde.dropComplete(true);
                return;
            }
        } catch (UnsupportedFlavorException ufe) {
            ufe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        // Reached when neither flavor is present or decoding threw, since both successful branches
        // return before this.
        dtde.rejectDrop();
    }

    public void dropActionChanged(DropTargetDragEvent dtde) {
    }
}
