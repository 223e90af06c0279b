// Stand-in for the platform's spreadsheet widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet;

import com.mathworks.mwswing.MJAbstractAction;
import java.awt.event.ActionEvent;
import javax.swing.undo.UndoManager;

/** Undo and Redo actions of an undo manager, with the usual shortcuts. */
public class UndoActionFactory {
    public static MJAbstractAction getUndoAction(final UndoManager manager) {
        MJAbstractAction action = new MJAbstractAction("Undo") {
            public void actionPerformed(ActionEvent e) {
                if (manager.canUndo()) manager.undo();
            }
        };
        action.putValue(javax.swing.Action.ACCELERATOR_KEY,
                javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_Z, MJAbstractAction.MENU_SHORTCUT_KEY_MASK));
        return action;
    }

    public static MJAbstractAction getRedoAction(final UndoManager manager) {
        MJAbstractAction action = new MJAbstractAction("Redo") {
            public void actionPerformed(ActionEvent e) {
                if (manager.canRedo()) manager.redo();
            }
        };
        action.putValue(javax.swing.Action.ACCELERATOR_KEY,
                javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_Y, MJAbstractAction.MENU_SHORTCUT_KEY_MASK));
        return action;
    }
}
