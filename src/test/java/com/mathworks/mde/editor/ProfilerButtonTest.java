package com.mathworks.mde.editor;

import static org.junit.Assert.assertEquals;

import com.mathworks.jmi.OctaveEngine;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProfilerButtonTest {
    @Rule
    public TemporaryFolder fFolder = new TemporaryFolder();

    private static String engine(String expression) throws Exception {
        return String.valueOf(OctaveEngine.call(() -> OctaveEngine.evalValue(expression, 1)).value());
    }

    // job 48: Run and Time runs the expression under the profiler, and the profiler is off once the viewer step is done
    @Test
    public void runAndTimeProfilesTheExpression() throws Exception {
        Assume.assumeTrue("octave-cli is needed", OctaveEngine.isAvailable());
        File file = fFolder.newFile("profdemo.m");
        Files.write(file.toPath(), "function profdemo()\n  s = sum(1:100);\nend\n".getBytes(StandardCharsets.UTF_8));
        OctaveEngine.call(() -> OctaveEngine.eval("addpath('" + file.getParent() + "'); profile clear"));
        ProfilerButton.runProfiler("profdemo");
        long end = System.currentTimeMillis() + 30000;
        while (!"off".equals(engine("profile('status').ProfilerStatus")) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals("off", engine("profile('status').ProfilerStatus"));
        assertEquals("1", engine("num2str(any(strcmp({profile('info').FunctionTable.FunctionName}, 'profdemo')))"));
    }
}
