package com.mathworks.mlwidgets.mlservices.scc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import com.mathworks.mwswing.MJMenu;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;

import java.awt.Frame;
import java.nio.file.Files;

import org.junit.Test;

/**
 * a file tool registers with the source-control manager and gets its Source Control
 * menu, which follows the SourceControlSystem preference: off while it is "None", on with check
 * in, check out and undo check out once a system is chosen.
 */
public class MWSccManagerTest {

    /**
     * Stub provider: one selected file, a save that always succeeds, and no frame.
     */
    private static class Provider implements SccFileProvider {
        public void installSccFileListener(SccFileListener listener) { }
        public void uinstallSccFileListener() { }
        public Frame getFrame(String file) { return null; }
        public String[] getSelectedFiles() { return new String[] { "a.m" }; }
        public boolean save(String file) { return true; }
    }

    // the Source Control menu follows the chosen system
    @Test
    public void menuFollowsTheChosenSystem() throws Exception {
        assumeFalse("the menu on Windows asks the engine's verctrl", PlatformInfo.isWindows());
        // Preferences go to a temporary folder, so setting SourceControlSystem leaves the user's
        // own untouched.
        System.setProperty("prefs.dir", Files.createTempDirectory("prefs").toString());
        Provider provider = new Provider();
        MWSccManager.registerSccFileProvider(provider);
        try {
            Prefs.setStringPref("SourceControlSystem", "None");
            // The menu is fetched again after each preference change, because the menu state
            // follows the preference.
            MJMenu off = MWSccManager.getSccMenu(provider);
            assertFalse(off.isEnabled());

            Prefs.setStringPref("SourceControlSystem", "RCS");
            MJMenu on = MWSccManager.getSccMenu(provider);
            assertTrue(on.isEnabled());
            assertEquals(3, on.getMenuComponentCount());
            // Once a system is chosen, each of the three items is enabled as well as the menu.
            for (int i = 0; i < 3; i++)
                assertTrue(on.getItem(i).getText(), on.getItem(i).isEnabled());
        } finally {
            // Unregistering in finally means a failed assertion does not leave the provider
            // registered for later tests.
            MWSccManager.unregisterSccFileProvider(provider);
        }
    }
}
