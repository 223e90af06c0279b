/*
 * Checks the engine bridge against a live engine process. A command evaluated asynchronously
 * reports a zero status and its echoed output, its variable shows in who, and a numeric result
 * comes back as a double array. An unknown name gives a nonzero status and the engine's message,
 * and an MvmContext feval of an unknown function fails its future.
 */
package com.mathworks.jmi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.MvmExecutionException;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

/** The engine stand-in runs the desktop's commands through GNU Octave (octave-cli must be installed). */
public class MatlabOctaveEngineTest {

    /** Evaluates a command the way the desktop's asynchronous callers do; returns {status, result}. */
    private static Object[] eval(String command) throws Exception {
        // The callback completes the future with status and result; get waits at most 60 seconds
        // and otherwise throws, which fails the test.
        CompletableFuture<Object[]> done = new CompletableFuture<>();
        new Matlab().eval(command, (status, result) -> done.complete(new Object[] {status, result}));
        return done.get(60, TimeUnit.SECONDS);
    }

    @Test
    public void commandRunsInOctaveAndItsVariableIsInTheWorkspace() throws Exception {
        // Fails, rather than skips, when the engine cannot be found.
        assertTrue("octave-cli is needed", Matlab.isMatlabAvailable());
        Object[] r = eval("x = 1 + 2");
        assertEquals(0, Matlab.getExecutionStatus((Integer) r[0]));
        assertTrue(String.valueOf(r[1]), ((String) r[1]).contains("x = 3"));
        String[] names = (String[]) Matlab.mtFeval("who", null, 1);
        assertTrue(Arrays.toString(names), Arrays.asList(names).contains("x"));
        // With x = 3, x * [1 2] is [3 6], compared with zero tolerance.
        assertArrayEquals(new double[] {3, 6}, (double[]) Matlab.mtEval("x * [1 2]", 1), 0);
    }

    @Test
    public void unknownNameGivesOctavesError() throws Exception {
        Object[] r = eval("no_such_name_42");
        // Any nonzero execution status counts as the command failing.
        assertTrue(Matlab.getExecutionStatus((Integer) r[0]) != 0);
        assertTrue(String.valueOf(r[1]), ((String) r[1]).contains("'no_such_name_42' undefined"));
        try {
            // get rethrows the engine's error as an MvmExecutionException, whose message must name
            // the function.
            MvmContext.get().feval("no_such_function_42").get();
            fail("the engine's error should reach the future");
        } catch (MvmExecutionException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("no_such_function_42"));
        }
    }
}
