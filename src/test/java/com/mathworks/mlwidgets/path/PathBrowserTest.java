/*
 * Opens the dialog through the engine and finds it and its widgets by component name. It then
 * polls both the list and the engine's path until each change shows, since the engine and the
 * dialog update asynchronously. A temporary preferences folder receives the file that Save writes.
 */
package com.mathworks.mlwidgets.path;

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
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * the registrar opens the Set Path dialog; its list shows the engine's search path,
 * follows a folder added to it, and its Remove button takes the selected folder off the path.
 */
public class PathBrowserTest {

    /**
     * Searches depth first for the first component of the given type with that name, or returns
     * null.
     */
    private static <T extends Component> T find(Container c, Class<T> type, String name) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && name.equals(child.getName())) return type.cast(child);
            if (child instanceof Container) {
                T found = find((Container) child, type, name);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Polls every 100 ms for up to 20 seconds, then asserts once more so that a timeout fails the
     * test.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && !condition.call()) Thread.sleep(100);
        assertTrue(condition.call());
    }

    /**
     * Scans the list model in order and returns -1 when the folder is absent.
     */
    private static int indexOf(JList list, String dir) {
        for (int i = 0; i < list.getModel().getSize(); i++)
            if (dir.equals(list.getModel().getElementAt(i))) return i;
        return -1;
    }

    /**
     * Asks the engine for its path string and splits it on the platform path separator.
     */
    private static boolean onPath(String dir) throws Exception {
        return Arrays.asList(((String) Matlab.mtFeval("path", null, 1)).split(File.pathSeparator)).contains(dir);
    }

    // the engine's pathtool opens the Set Path dialog; it follows and removes path entries, and Save keeps the path in the preferences folder, from which the engine's start sets it again
    @Test
    public void listFollowsAndRemovesFromThePath() throws Exception {
        assumeFalse("the dialog needs a display", GraphicsEnvironment.isHeadless());
        assumeTrue("the engine (octave-cli) is installed", Matlab.isMatlabAvailable());
        final File prefs = Files.createTempDirectory("prefs").toFile();
        // Set before the dialog opens so that Save writes into this folder.
        System.setProperty("prefs.dir", prefs.getPath());
        // The canonical form is what gets compared against the list and the engine's path entries.
        final String dir = Files.createTempDirectory("onpath").toFile().getCanonicalPath();

        // pathtool returns before the frame shows, hence the polling that follows.
        Matlab.mtEval("pathtool");
        final Frame[] frame = new Frame[1];
        waitFor(() -> {
            // Keeps the last showing frame with that name.
            for (Frame f : Frame.getFrames()) if ("Path Browser".equals(f.getName()) && f.isShowing()) frame[0] = f;
            return frame[0] != null;
        });
        final JList list = find(frame[0], JList.class, "Path RecordlistList");
        assertNotNull(list);
        try {
            waitFor(() -> list.getModel().getSize() > 0);
            // The list must have one row per path entry.
            assertEquals(MatlabPath.getPathEntries().size(), list.getModel().getSize());

            MatlabPath.prepend(dir, null);
            waitFor(() -> indexOf(list, dir) >= 0);
            // The click runs on the event thread.
            SwingUtilities.invokeAndWait(find(frame[0], AbstractButton.class, "Save")::doClick);
            waitFor(() -> new File(prefs, "enginepath.txt").isFile());
            // The folder is taken off the path first, so finding it there again shows that the
            // saved path was set back.
            Matlab.mtEval("rmpath('" + dir + "'); restorepath(fileparts(which('pathtool')))");
            assertTrue("the saved path is set again", onPath(dir));

            final AbstractButton remove = find(frame[0], AbstractButton.class, "Remove");
            SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(indexOf(list, dir)));
            // The test expects Remove to be enabled once a folder is selected.
            assertTrue(remove.isEnabled());
            SwingUtilities.invokeAndWait(remove::doClick);
            // Removal must reach the engine first and then the list.
            waitFor(() -> !onPath(dir));
            waitFor(() -> indexOf(list, dir) < 0);
        } finally {
            // The frame is disposed even when an assertion fails.
            SwingUtilities.invokeAndWait(frame[0]::dispose);
        }
    }
}
