/*
 * Checks that CurrentFolderHistoryAdapter enables its clear button while the stored folder history
 * has entries and disables it once the history is empty, after each settingChanged notice.
 */
package com.mathworks.mlwidgets.explorer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.mlwidgets.explorer.model.ExplorerPrefs;
import com.mathworks.mwswing.MJButton;

import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Folder history: the clear-history button is enabled only while the current-folder
 * history holds folders.
 */
public class CurrentFolderHistoryAdapterTest {

    @Test
    public void clearButtonFollowsTheHistory() throws Exception {
        System.setProperty("prefs.dir", Files.createTempDirectory("prefs").toString());
        MJButton clear = new MJButton("Clear");
        CurrentFolderHistoryAdapter adapter = new CurrentFolderHistoryAdapter(clear);

        ExplorerPrefs.History.set(new String[] { "/tmp" });
        adapter.settingChanged(null);
        // Running an empty task with invokeAndWait lets anything already queued on the event
        // thread finish before the button state is read.
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(clear.isEnabled());

        ExplorerPrefs.History.set(new String[0]);
        adapter.settingChanged(null);
        SwingUtilities.invokeAndWait(() -> { });
        assertFalse(clear.isEnabled());
    }
}
