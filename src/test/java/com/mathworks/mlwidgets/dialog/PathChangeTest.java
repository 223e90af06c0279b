/*
 * Checks that PathChange, asked to run a file that does not parse, runs it anyway and reports
 * status 0 through its callback without waiting on a dialog. The file's folder is put on the
 * engine's path first, and the test is skipped without the engine or a display.
 */
package com.mathworks.mlwidgets.dialog;

import static org.junit.Assert.assertEquals;

import com.mathworks.jmi.OctaveEngine;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PathChangeTest {
    @Rule
    public TemporaryFolder fFolder = new TemporaryFolder();

    /** Run of a file on the path that does not parse goes ahead (the engine then shows its parse error), with no dialog. */
    @Test
    public void fileWithASyntaxErrorRuns() throws Exception {
        Assume.assumeTrue("octave-cli is needed", OctaveEngine.isAvailable());
        Assume.assumeFalse("the path dialog's frame needs a display", java.awt.GraphicsEnvironment.isHeadless());
        File file = fFolder.newFile("broken39.m");
        // The unclosed parenthesis on the second line is what keeps the file from parsing.
        Files.write(file.toPath(), "x = 1\ny = (\n".getBytes("UTF-8"));
        OctaveEngine.call(() -> OctaveEngine.eval("addpath('" + file.getParent() + "')"));
        // Capacity one holds the single status the callback reports.
        ArrayBlockingQueue<Integer> ran = new ArrayBlockingQueue<>(1);
        javax.swing.SwingUtilities.invokeAndWait(() -> new PathChange(new java.awt.Frame(), "Run", PathChange.MSG_TO_RUN,
                file.getPath(), file, (status, result) -> ran.add(status), ""));
        // poll returns null if no status arrives within 20 s, which fails the comparison.
        assertEquals(Integer.valueOf(0), ran.poll(20, TimeUnit.SECONDS));
    }
}
