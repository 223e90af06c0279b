// Stand-in for the platform's spreadsheet table widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet;

import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import javax.swing.Action;

/** The menu bar of a spreadsheet tool: an Edit menu with the owner's undo and clipboard commands. */
public class SpreadsheetDTMenuBar extends MJMenuBar {

    protected final MJMenu fEditMenu = new MJMenu("Edit");

    public SpreadsheetDTMenuBar(Object owner, IUndoOpProvider undoProvider, IClipboardOpProvider clipboardProvider) {
        fEditMenu.setName("EditMenu");
        if (undoProvider != null) {
            addItem(undoProvider.getUndoAction());
            addItem(undoProvider.getRedoAction());
            fEditMenu.addSeparator();
        }
        if (clipboardProvider != null) {
            addItem(clipboardProvider.getCutAction());
            addItem(clipboardProvider.getCopyAction());
            addItem(clipboardProvider.getPasteAction());
        }
        add(fEditMenu);
    }

    private void addItem(Action a) {
        if (a != null)
            fEditMenu.add(a);
    }

    public void cleanup() {
        removeAll();
    }
}
