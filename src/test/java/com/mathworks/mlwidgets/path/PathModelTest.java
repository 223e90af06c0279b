package com.mathworks.mlwidgets.path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Set Path dialog's model moves a block of selected folders together: up with Move Up,
 * down with Move Down, and the engine's search path follows.
 */
public class PathModelTest {

    @Rule
    public TemporaryFolder fTemp = new TemporaryFolder();

    /** Waits until the folders stand in this order from index "from" on, in the model and the engine. */
    private static void waitFor(PathModel model, int from, String... dirs) throws Exception {
        List<String> want = Arrays.asList(dirs);
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && !want.equals(part(model, from, dirs.length))) Thread.sleep(100);
        assertEquals(want, part(model, from, dirs.length));
        assertEquals(want, Arrays.asList(MatlabPath.getPath()).subList(from, from + dirs.length));
    }

    private static List<String> part(PathModel model, int from, int n) {
        String[] s = new String[n];
        // Rows past the model's end stay null, so a short model compares unequal instead of
        // throwing.
        for (int i = 0; i < n && from + i < model.getRecordCount(); i++) s[i] = String.valueOf(model.getValueAt(from + i, 0));
        return Arrays.asList(s);
    }

    // Move Up and Move Down of adjacent selected folders keep them together
    @Test(timeout = 120000)
    public void selectedBlockMovesUpAndDownTogether() throws Exception {
        assumeTrue("the engine (octave-cli) is installed", Matlab.isMatlabAvailable());
        String a = fTemp.newFolder("a").getCanonicalPath();
        String b = fTemp.newFolder("b").getCanonicalPath();
        String c = fTemp.newFolder("c").getCanonicalPath();
        PathModel model = new PathModel();
        try {
            model.prepend(new String[] { a, b, c });
            // the engine keeps its current folder (".") at the head of the path
            int at = Arrays.asList(MatlabPath.getPath()).indexOf(".") == 0 ? 1 : 0;
            waitFor(model, at, a, b, c);
            // Promoting b and c moves the block up past a: a, b, c becomes b, c, a.
            model.promote(new int[] { at + 1, at + 2 });
            waitFor(model, at, b, c, a);
            // Demoting b and c moves them back below a: b, c, a becomes a, b, c.
            model.demote(new int[] { at, at + 1 });
            waitFor(model, at, a, b, c);
        } finally {
            // Listeners come off first so the model stops following; then the folders leave the
            // engine's path, and later tests start without them.
            model.removeAllListeners();
            MatlabPath.remove(new String[] { a, b, c }, null);
        }
    }

    /** False until the model has heard the path (its starting path is unknown until then). */
    private static boolean heardPath(PathModel model) {
        try {
            return model.isOriginalPath();
        } catch (NullPointerException e) {
            return false;
        }
    }

    // a new model holds the path it started with (Close without a change asks nothing), and Restore Default
    // keeps the engine's own functions on the path (the Workspace's workspacefunc still answers)
    @Test(timeout = 120000)
    public void restoreDefaultKeepsTheEngineFunctions() throws Exception {
        assumeTrue("the engine (octave-cli) is installed", Matlab.isMatlabAvailable());
        // Found before the restore, so the check after it compares against the same folder.
        String own = (String) Matlab.mtEval("fileparts(which('workspacefunc'))", 1);
        String extra = fTemp.newFolder("extra").getCanonicalPath();
        // Prepended before the model exists, so it is part of the model's starting path and
        // Restore Default must drop it.
        MatlabPath.prepend(extra, null);
        PathModel model = new PathModel();
        try {
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end && !heardPath(model)) Thread.sleep(100);
            assertTrue(model.isOriginalPath());
            // No confirmation dialog, so the restore runs without anyone answering it.
            model.setShowConfirm(false);
            model.restoreDefaultPath();
            // The restore reaches the engine later; wait up to 20 s for the extra folder to leave
            // the path.
            end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end && Arrays.asList(MatlabPath.getPath()).contains(extra)) Thread.sleep(100);
            List<String> path = Arrays.asList(MatlabPath.getPath());
            assertTrue(!path.contains(extra) && path.contains(own));
            // The call succeeds only if workspacefunc is still reachable on the restored path.
            assertEquals("unnamed", Matlab.mtEval("workspacefunc('getnewname', {})", 1));
        } finally {
            model.removeAllListeners();
        }
    }
}
