/*
 * Opens the current-folder window through CwdDisplay.main and checks that its combo tracks the
 * engine's folder both ways. findCombo walks the window's component tree to find the combo by
 * name, and waitFor polls a condition, because the combo and the engine update asynchronously. The
 * test is skipped without a display or without the engine.
 */
package com.mathworks.mlwidgets.cwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;
import static org.junit.Assume.assumeTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The current-folder combo: CwdDisplay.main opens the combo, which shows the engine's
 * current folder, follows a change of it, and changes it when a folder is chosen in the combo.
 */
public class CwdDisplayTest {

    /**
     * Depth-first search through nested containers; returns the first JComboBox named "Current
     * Directory History", or null when none is found.
     */
    private static JComboBox findCombo(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JComboBox && "Current Directory History".equals(child.getName())) return (JComboBox) child;
            if (child instanceof Container) {
                JComboBox found = findCombo((Container) child);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Polls the condition every 100 ms for up to 20 s, then asserts it once more, so a timeout
     * fails the test instead of passing silently.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && !condition.call()) Thread.sleep(100);
        assertTrue(condition.call());
    }

    // CwdDisplay.main shows and changes the current folder
    @Test
    public void comboShowsAndChangesTheCurrentFolder() throws Exception {
        assumeFalse("the combo needs a display", GraphicsEnvironment.isHeadless());
        assumeTrue("the engine (octave-cli) is installed", Matlab.isMatlabAvailable());
        System.setProperty("prefs.dir", Files.createTempDirectory("prefs").toString());
        // Canonical paths keep the string comparisons below from being thrown off by symbolic
        // links in the temporary path.
        final String first = Files.createTempDirectory("first").toFile().getCanonicalPath();
        final String second = Files.createTempDirectory("second").toFile().getCanonicalPath();
        MatlabPath.setCWD(first);

        SwingUtilities.invokeAndWait(() -> CwdDisplay.main(new String[0]));
        Frame frame = null;
        // If several frames carry this title, the last one found is used.
        for (Frame f : Frame.getFrames()) if ("Current Working Directory".equals(f.getTitle())) frame = f;
        assertNotNull(frame);
        final JComboBox combo = findCombo(frame);
        assertNotNull(combo);
        try {
            waitFor(() -> first.equals(String.valueOf(combo.getSelectedItem())));

            MatlabPath.setCWD(second);
            waitFor(() -> second.equals(String.valueOf(combo.getSelectedItem())));

            // The selection is changed on the event thread, as a user choosing the folder would
            // do.
            SwingUtilities.invokeAndWait(() -> combo.setSelectedItem(first));
            waitFor(() -> first.equals(MatlabPath.getCWD()));
            // Asks the engine itself for pwd to confirm the change reached the engine, not only
            // MatlabPath.
            assertEquals(first, Matlab.mtFeval("pwd", null, 1));
        } finally {
            // Disposing in finally closes the window even when an assertion above fails.
            final Frame shown = frame;
            SwingUtilities.invokeAndWait(shown::dispose);
        }
    }
}
