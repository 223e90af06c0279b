package com.mathworks.mde.profiler;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;
import static org.junit.Assume.assumeTrue;

import com.mathworks.jmi.DesktopStart;
import com.mathworks.jmi.OctaveEngine;
import com.mathworks.mde.desk.MLDesktop;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.lang.reflect.Field;
import java.nio.file.Files;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import org.junit.Test;

/** Job 106: the profile viewer. */
public class OldProfilerTest {

    private static boolean shows(Component c, String text) {
        if (c instanceof JTextComponent && ((JTextComponent) c).getText().contains(text)) return true;
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                if (shows(child, text)) return true;
        return false;
    }

    // job 106: profile on, a run, profile viewer: the engine hands the viewer its HTML report of the run, and the viewer shows it
    @Test
    public void reportHandedByTheEngineShowsInTheViewer() throws Exception {
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        assumeTrue("the engine (octave-cli) is installed", OctaveEngine.isAvailable());
        // the viewer is a client of the started desktop
        System.setProperty("prefs.dir", Files.createTempDirectory("profiler").toFile().getAbsolutePath());
        DesktopStart.main(new String[0]);
        long end = System.currentTimeMillis() + 120_000;
        while (System.currentTimeMillis() < end && !(MLDesktop.getInstanceNoCreate() != null && MLDesktop.getInstanceNoCreate().hasMainFrame()))
            Thread.sleep(200);
        OctaveEngine.consoleEval("profile on");
        OctaveEngine.consoleEval("m = magic(4);");
        OctaveEngine.consoleEval("profile viewer");
        SwingUtilities.invokeAndWait(() -> { });
        Field profiler = OldProfiler.class.getDeclaredField("sProfiler");
        profiler.setAccessible(true);
        boolean[] shown = new boolean[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                shown[0] = shows((Component) profiler.get(null), "Profile Summary") && shows((Component) profiler.get(null), "magic");
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        assertTrue("the report shows", shown[0]);
        // the viewer's tool bar with its run box is on the screen, in the window that holds the viewer
        SwingUtilities.invokeAndWait(() -> {
            try {
                shown[0] = named(SwingUtilities.getWindowAncestor((Component) profiler.get(null)), "Profiler Run Code Combobox");
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        assertTrue("the run box shows", shown[0]);
    }

    private static boolean named(Component c, String name) {
        if (c == null) return false;
        if (name.equals(c.getName()) && c.isShowing()) return true;
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                if (named(child, name)) return true;
        return false;
    }
}
