package com.mathworks.mlwidgets.prefs.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.mwswing.binding.ActionData;
import com.mathworks.mwswing.binding.Context;
import com.mathworks.mwswing.binding.CustomKeyBindingSet;
import com.mathworks.mwswing.binding.CustomKeyBindingSetUtils;
import com.mathworks.mwswing.binding.DefaultKeyBindingSet;
import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.mwswing.binding.KeyBindingSet;
import com.mathworks.mwswing.binding.KeyStrokeList;
import com.mathworks.services.binding.KeyBindingPreferences;
import java.io.File;
import java.nio.file.Files;
import javax.swing.KeyStroke;
import org.junit.BeforeClass;
import org.junit.Test;

/** A shortcut changed in the keyboard shortcuts editor is saved and read back. */
public class KeyBindingSetEntryTest {
    /**
     * A temporary prefs folder keeps the key binding sets saved by these tests out of the user's
     * own preferences. A folder already given in prefs.dir is kept, so a run can choose where the
     * sets go.
     */
    @BeforeClass
    public static void usePrivatePrefsFolder() throws Exception {
        if (System.getProperty("prefs.dir") == null) {
            System.setProperty("prefs.dir", Files.createTempDirectory("keybindings").toFile().getAbsolutePath());
        }
    }

    // a changed shortcut is saved as a modified set and read back, also as the current set at the next start
    @Test
    public void aChangedShortcutOfTheDefaultSetIsSavedAndReadBack() throws Exception {
        // The manager is fresh, but the later MatlabKeyBindings manager reads through the same
        // prefs.dir, so the saved set must land in the folder chosen above.
        KeyBindingManager manager = new KeyBindingManager();
        KeyBindingPreferences prefs = new KeyBindingPreferences(manager);
        Context editor = manager.getContext("Editor");
        ActionData save = manager.getActionData("save-file");
        KeyStrokeList keys = new KeyStrokeList(new KeyStroke[]{KeyStroke.getKeyStroke("ctrl alt S")});

        // The entry starts from the unmodified WINDOWS default set. The change below makes it a
        // modified copy with WINDOWS as its parent.
        KeyBindingSetEntry entry = new KeyBindingSetEntry(manager, prefs, DefaultKeyBindingSet.WINDOWS, true, () -> { });
        entry.addCustomKeyBinding(editor, save, keys);
        assertTrue(entry.setHasBeenModifiedByUser());
        // Saving makes the modified set the manager's current set and records its ID in the
        // preferences.
        entry.saveKeyBindingSet();

        KeyBindingSet current = manager.getCurrentKeyBindingSet();
        assertTrue(current.isModifiedDefault());
        assertEquals(prefs.getCurrentSetID(), current.getID());
        // The set's ID is used as a file path, and reading that file back shows what was written
        // to disk, not what the manager holds in memory.
        CustomKeyBindingSet reread = CustomKeyBindingSetUtils.readFromFile(new File(current.getID()), manager);
        assertTrue(reread.getNonGlobalKeyBindings(editor, save).contains(keys));
        assertEquals(DefaultKeyBindingSet.WINDOWS, reread.getParent());
        // the default set itself is left as it was
        assertFalse(DefaultKeyBindingSet.WINDOWS.getNonGlobalKeyBindings(editor, save).contains(keys));
        // at the next start the program's key binding manager reads the saved set back as the current one
        KeyBindingSet atStart = com.mathworks.services.binding.MatlabKeyBindings.getManager().getCurrentKeyBindingSet();
        // The program's own manager must pick up the same ID from the preferences, and the new key
        // must come back with it.
        assertEquals(current.getID(), atStart.getID());
        assertTrue(atStart.getNonGlobalKeyBindings(editor, save).contains(keys));
    }

    // a shortcut changed on the shortcuts page works as soon as OK saves it: typed in a tool whose keys were bound at
    // start, it runs the action, the action's old key no longer does, and the action's menu item shows the new key
    @Test
    public void aShortcutSavedAtOkWorksAtOnce() throws Exception {
        KeyBindingManager manager = new KeyBindingManager();
        // A one-element array lets the anonymous action count its runs. A plain local could not be
        // changed from inside it.
        int[] runs = {0};
        javax.swing.Action select = new javax.swing.AbstractAction("Select to Top") {
            public void actionPerformed(java.awt.event.ActionEvent e) { runs[0]++; }
        };
        manager.addKeyBindingAndActionInfo("CommandWindow", "caret-up", select);
        javax.swing.JTextField tool = new javax.swing.JTextField();
        tool.getActionMap().put("caret-up", select);
        // The tool is bound to the manager before the shortcut changes, so the check below shows
        // that a save also rebinds tools that are already registered.
        com.mathworks.mwswing.MJUtilities.registerWithKeyBindingManager(tool, manager, "CommandWindow");

        KeyBindingSetEntry entry = new KeyBindingSetEntry(manager, new KeyBindingPreferences(manager), manager.getCurrentKeyBindingSet(), true, () -> { });
        // The old key is removed before the new one is added. Without the removal, ctrl UP would
        // still run the action and the second check would fail.
        entry.removeCustomKeyBinding(new KeyStrokeList(new KeyStroke[]{KeyStroke.getKeyStroke("ctrl UP")}), manager.getContext("CommandWindow"), manager.getActionData("caret-up"));
        entry.addCustomKeyBinding(manager.getContext("CommandWindow"), manager.getActionData("caret-up"), new KeyStrokeList(new KeyStroke[]{KeyStroke.getKeyStroke("ctrl alt K")}));
        entry.saveKeyBindingSet();

        javax.swing.SwingUtilities.processKeyBindings(new java.awt.event.KeyEvent(tool, java.awt.event.KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                java.awt.event.InputEvent.CTRL_DOWN_MASK | java.awt.event.InputEvent.ALT_DOWN_MASK, java.awt.event.KeyEvent.VK_K, java.awt.event.KeyEvent.CHAR_UNDEFINED));
        assertEquals(1, runs[0]);
        javax.swing.SwingUtilities.processKeyBindings(new java.awt.event.KeyEvent(tool, java.awt.event.KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                java.awt.event.InputEvent.CTRL_DOWN_MASK, java.awt.event.KeyEvent.VK_UP, java.awt.event.KeyEvent.CHAR_UNDEFINED));
        // The count stays at 1: ctrl UP no longer reaches the action once the set is saved.
        assertEquals(1, runs[0]);
        // A new menu item takes its accelerator from the Action, so saving must put the new key on
        // the Action itself, not only on the tool's input map.
        assertEquals(KeyStroke.getKeyStroke("ctrl alt K"), new javax.swing.JMenuItem(select).getAccelerator());
    }

    // a shortcut given to a second action conflicts with the first
    @Test
    public void aShortcutGivenToASecondActionConflictsWithTheFirst() {
        KeyBindingManager manager = new KeyBindingManager();
        for (String id : new String[]{"undo", "redo"}) {
            manager.addKeyBindingAndActionInfo("CommandWindow", id, new javax.swing.AbstractAction(id) {
                public void actionPerformed(java.awt.event.ActionEvent e) { }
            });
        }
        Context cw = manager.getContext("CommandWindow");
        KeyStrokeList ctrlZ = new KeyStrokeList(new KeyStroke[]{KeyStroke.getKeyStroke("ctrl Z")});
        // Undo is never bound in this custom set itself, so the ctrl Z conflict found below can
        // only come through the parent set WINDOWS.
        CustomKeyBindingSet set = new CustomKeyBindingSet("mine", DefaultKeyBindingSet.WINDOWS, "Mine");
        ActionData redo = manager.getActionData("redo");
        // not yet bound to redo: no conflict to report
        assertTrue(KeyBindingPanelUtils.getConflictsIfBindingIsActive(set, manager, ctrlZ, redo).isEmpty());

        set.addCustomKeyBinding(cw, redo, ctrlZ);
        java.util.List<String> actions = new java.util.ArrayList<String>();
        for (KeyBindingManager.Conflict c : KeyBindingPanelUtils.getConflictsIfBindingIsActive(set, manager, ctrlZ, redo)) {
            actions.add(c.getAction().getId());
        }
        assertTrue(actions.contains("undo"));
    }

    // an action registered without a name, as the Command History's are, is named in words on its menu and
    // on the shortcuts page, and the Tools column names its tool
    @Test
    public void actionsAndToolsAreNamedInWords() {
        KeyBindingManager manager = new KeyBindingManager();
        // The action is built with no name. The name checked below can only come from registering
        // it with the manager.
        javax.swing.Action create = new com.mathworks.mwswing.MJAbstractAction() {
            public void actionPerformed(java.awt.event.ActionEvent e) { }
        };
        manager.addKeyBindingAndActionInfo("CommandHistory", "create-mfile-from-selection", create);
        ActionData data = manager.getActionData("create-mfile-from-selection");
        assertEquals("Create Script from Selection", create.getValue(javax.swing.Action.NAME));
        assertEquals("Create Script from Selection", data.getPreferencePanelLabel());
        assertEquals("Command History", KeyBindingPanelUtils.makeContextList(new java.util.ArrayList<Context>(manager.getContextsWithAction(data))));
    }

    // the shortcuts page names actions apart: the Workspace's paste, whose menu item is named Paste, is Paste to Workspace
    // (not a second Paste)
    @Test
    public void theShortcutsPageNamesActionsApartAndInWords() {
        KeyBindingManager manager = new KeyBindingManager();
        // registered as the Workspace registers its paste, named as its menu item
        javax.swing.Action paste = new com.mathworks.mwswing.MJAbstractAction("Paste") {
            public void actionPerformed(java.awt.event.ActionEvent e) { }
        };
        manager.addKeyBindingAndActionInfo("WorkspaceBrowser", "paste-to-workspace", paste);
        // The page label differs from the Action's NAME of "Paste", so the page can tell this
        // action apart from other actions named Paste.
        assertEquals("Paste to Workspace", manager.getActionData("paste-to-workspace").getPreferencePanelLabel());
    }
}
