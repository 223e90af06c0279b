/*
 * Exercises the Editor tab's Run and Time button against a live Octave engine. The test starts the
 * desktop, writes a small function file to a temporary folder and puts that folder on the engine's
 * path. It then opens the file in the editor on the Swing event thread and clicks the button.
 * Finally it polls the engine from the test thread until the profiler has stopped and lists the
 * function.
 */
package com.mathworks.mde.editor;

import static org.junit.Assert.assertEquals;

import com.mathworks.jmi.OctaveEngine;
import com.mathworks.toolstrip.ToolstripSection;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.widgets.desk.DTProperty;
import java.awt.Component;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProfilerButtonTest {
    @Rule
    public TemporaryFolder fFolder = new TemporaryFolder();

    /**
     * Evaluates one expression through OctaveEngine.call and returns its single value as text, so
     * the test can compare engine state with plain strings such as "off" or "1".
     */
    private static String engine(String expression) throws Exception {
        return String.valueOf(OctaveEngine.call(() -> OctaveEngine.evalValue(expression, 1)).value());
    }

    // the Editor tab's Run and Time runs the file under the profiler, and the profiler is off once the viewer step is done
    @Test
    public void runAndTimeProfilesTheExpression() throws Exception {
        Assume.assumeTrue("octave-cli is needed", OctaveEngine.isAvailable());
        Assume.assumeFalse("the editor is a desktop window", java.awt.GraphicsEnvironment.isHeadless());
        com.mathworks.jmi.DesktopStart.main(new String[0]);
        File file = fFolder.newFile("profdemo.m");
        Files.write(file.toPath(), "function profdemo()\n  s = sum(1:100);\nend\n".getBytes(StandardCharsets.UTF_8));
        // Adding the file's folder to the path lets the engine resolve profdemo by name, and
        // clearing the profile first means a hit on profdemo can only come from this run.
        OctaveEngine.call(() -> OctaveEngine.eval("addpath('" + file.getParent() + "'); profile clear"));
        SwingUtilities.invokeAndWait(() -> {
            try {
                MatlabEditorApplication.getInstance().openEditor(file);
                EditorViewClient client = EditorGroup.getInstance().getOpenEditorViewClients().iterator().next();
                // The first tab in the client's toolstrip tabs property is taken as the Editor
                // tab, and each of its sections is searched for the button.
                ToolstripTab tab = ((ToolstripTab[]) client.getClientProperty(DTProperty.TOOLSTRIP_TABS))[0];
                for (ToolstripSection section : tab.getModel()) {
                    for (Component k : section.getComponent().getComponents()) {
                        // Any component in a section named run_and_time is clicked, found by its
                        // component name rather than its label.
                        if ("run_and_time".equals(k.getName())) ((AbstractButton) k).doClick();
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // The expression yields "1" when profdemo appears among the profiled function names and
        // "0" otherwise.
        String profiled = "num2str(any(strcmp({profile('info').FunctionTable.FunctionName}, 'profdemo')))";
        long end = System.currentTimeMillis() + 30000;
        // The loop waits up to 30 seconds for both conditions together, because the profiler may
        // be switched off before its function table is read, or the reverse. On timeout it falls
        // through to the assertions, which then report which condition failed.
        while (!("off".equals(engine("profile('status').ProfilerStatus")) && "1".equals(engine(profiled))) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals("off", engine("profile('status').ProfilerStatus"));
        assertEquals("1", engine(profiled));
    }
}
