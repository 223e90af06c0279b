/*
 * Each test builds the Keyboard preferences panel, selects radio buttons found by component name,
 * commits the panel, and reads the stored schemes back through KeyboardPrefs. Both tests share one
 * preferences folder for the whole class, so each sets up the values it checks.
 */
package com.mathworks.mlwidgets.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.mathworks.services.KeyboardPrefs;
import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import javax.swing.AbstractButton;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Keyboard preferences panel stores the choices the user makes, and only on OK. */
public class KeyboardPrefsPanelTest {
    @BeforeClass
    public static void usePrivatePrefsFolder() throws Exception {
        // A folder already given as a system property is kept; otherwise stored choices go to a
        // new temporary folder.
        if (System.getProperty("prefs.dir") == null) {
            System.setProperty("prefs.dir", Files.createTempDirectory("keyboardprefs").toFile().getAbsolutePath());
        }
    }

    /**
     * Depth-first search that returns the first button with the given name, even when it is nested
     * in inner containers, or null if there is none.
     */
    private static AbstractButton find(Container c, String name) {
        for (Component k : c.getComponents()) {
            if (name.equals(k.getName()) && k instanceof AbstractButton) return (AbstractButton) k;
            if (k instanceof Container) {
                AbstractButton b = find((Container) k, name);
                if (b != null) return b;
            }
        }
        return null;
    }

    // OK stores the chosen key bindings
    @Test
    public void okStoresTheChosenKeyBindings() throws Exception {
        Container panel = KeyboardPrefsPanel.createPrefsPanel();
        find(panel, "CmdWinWindowsKeyRadio").setSelected(true);
        find(panel, "EditorEmacsKeyRadio").setSelected(true);

        KeyboardPrefsPanel.commitPrefsChanges(true);

        // The Windows choice reads back as scheme 1 and the Emacs choice as 2.
        assertEquals(1, KeyboardPrefs.getCmdWinKeybindingScheme());
        assertEquals(2, KeyboardPrefs.getEditorKeybindingScheme());
    }

    // Cancel stores nothing
    @Test
    public void cancelStoresNothing() {
        // Storing 0 first keeps this check from depending on the other test's commit in the shared
        // folder.
        KeyboardPrefs.setCmdWinKeybindingScheme(0);
        Container panel = KeyboardPrefsPanel.createPrefsPanel();
        find(panel, "CmdWinWindowsKeyRadio").setSelected(true);

        KeyboardPrefsPanel.commitPrefsChanges(false);

        assertEquals(0, KeyboardPrefs.getCmdWinKeybindingScheme());
        assertFalse(find(panel, "CmdWinEmacsKeyRadio").isSelected());
    }
}
