// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.TransferHandler;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenuBar;

/** The menu bar of a desktop frame. */
public class DTMenuBar extends MJMenuBar {
    protected final Desktop fDesktop;
    protected final DTFrame fFrame;
    protected final DTClient fClient;
    protected final DTGroup fGroup;

    public DTMenuBar(Desktop desktop, DTFrame frame, DTClient client, DTGroup group) {
        fDesktop = desktop;
        fFrame = frame;
        fClient = client;
        fGroup = group;
    }

    private boolean fPopulated;

    /** Fills the bar with its menus the first time; the frame calls it when it takes the bar. */
    public void populateIfNecessary() {
        if (!fPopulated) {
            fPopulated = true;
            populate();
        }
    }

    /** Adds the menus of the bar: a desktop's own menu bar adds its menus here. */
    protected void populate() {
    }

    /** The menu of the bar that carries the tag, or null. */
    public static JMenu findMenu(JMenuBar bar, DTMenuMergeTag tag) {
        for (int i = 0; i < bar.getMenuCount(); i++) {
            JMenu m = bar.getMenu(i);
            if (m != null && DTMenuMergeTag.getTag(m) == tag) return m;
        }
        return null;
    }

    /** Adds the Close item of the frame's selected client to a File menu (a group's window: its selected document; the window itself when it holds none). */
    protected void addFileCloseItems(JMenu fileMenu) {
        DTMenuMergeTag.CLOSE.setTag(fileMenu.add(new MJAbstractAction(fDesktop.getString("menuitem.Close")) {
            public void actionPerformed(ActionEvent e) {
                DTClient c = fClient != null ? fClient : fGroup != null && fFrame != null
                        ? fDesktop.getClient(fFrame.fDocumentArea.getSelectedComponent(fGroup.getName())) : fDesktop.getSelectedClient();
                if (c != null) fDesktop.closeClient(c);
                else if (fGroup != null) fDesktop.closeGroup(fGroup.getName());
            }
        }));
    }

    /** Runs the named action of the component that has the focus (its action map entry), not of the root pane that an open menu borrows it for. */
    private static class FocusedAction extends MJAbstractAction {
        private final Object fKey;

        FocusedAction(String name, Object key) {
            super(name);
            fKey = key;
        }

        public void actionPerformed(ActionEvent e) {
            Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
            if (!(c instanceof JComponent)) return;
            Action a = ((JComponent) c).getActionMap().get(fKey);
            if (a != null) a.actionPerformed(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, String.valueOf(fKey)));
        }
    }

    protected static final Action sUndoAction = DTMenuMergeTag.UNDO.setTag(new FocusedAction("Undo", "undo"));
    protected static final Action sRedoAction = DTMenuMergeTag.REDO.setTag(new FocusedAction("Redo", "redo"));
    protected static final Action sCutAction = DTMenuMergeTag.CUT.setTag(new FocusedAction("Cut", TransferHandler.getCutAction().getValue(Action.NAME)));
    protected static final Action sCopyAction = DTMenuMergeTag.COPY.setTag(new FocusedAction("Copy", TransferHandler.getCopyAction().getValue(Action.NAME)));
    protected static final Action sPasteAction = DTMenuMergeTag.PASTE.setTag(new FocusedAction("Paste", TransferHandler.getPasteAction().getValue(Action.NAME)));
    protected static final Action sSelectAllAction = DTMenuMergeTag.SELECT_ALL.setTag(new FocusedAction("Select All", "select-all"));
}
