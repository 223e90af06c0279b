/*
 * Runs the Workspace commands against a live engine and checks each effect by polling exist(name,
 * 'var') through the engine. Each check waits up to 20 seconds, because the commands take effect
 * after the calls return.
 */
package com.mathworks.mlwidgets.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeTrue;

import com.mathworks.jmi.Matlab;

import org.junit.Test;

/**
 * the Workspace commands make a new variable, duplicate one and clear variables in the
 * engine's workspace.
 */
public class WorkspaceCommandsTest {

    private static boolean exists(String name) throws Exception {
        // Calls exist with one output. A double[] whose first element is 1 means a variable with
        // that name exists; any other result counts as absent.
        Object r = Matlab.mtFeval("exist", new Object[] { name, "var" }, 1);
        return r instanceof double[] && ((double[]) r)[0] == 1;
    }

    /**
     * Polls every 100 ms for up to 20 seconds per call, then asserts, so a timeout fails with a
     * message such as "x is gone".
     */
    private static void waitFor(String name, boolean present) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && exists(name) != present)
            Thread.sleep(100);
        assertEquals(name + (present ? " exists" : " is gone"), present, exists(name));
    }

    @Test
    public void newDuplicateAndClear() throws Exception {
        assumeTrue("the engine (octave-cli) is installed", Matlab.isMatlabAvailable());
        Matlab.mtEval("clear all");
        Matlab.mtEval("x = 7;");

        WorkspaceCommands.createVariable();
        waitFor("unnamed", true);

        WorkspaceCommands.duplicateVariables(new String[] { "x" });
        waitFor("xCopy", true);
        // The copy must hold exactly the same value, 7, hence the delta of 0.
        assertEquals(7.0, ((double[]) Matlab.mtEval("xCopy", 1))[0], 0);

        WorkspaceCommands.clearVariables(new String[] { "x", "unnamed" }, false, null);
        waitFor("x", false);
        waitFor("unnamed", false);
        // Clearing the originals must leave the copy in place.
        waitFor("xCopy", true);
    }
}
