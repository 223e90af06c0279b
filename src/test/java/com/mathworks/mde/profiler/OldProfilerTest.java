/*
 * Drives the profiler through the started desktop and the engine. Each test skips without a
 * display or without the engine, starts the desktop, sends profile commands through
 * OctaveEngine.consoleEval, and inspects the viewer's Swing components on the event thread. The
 * viewer is reached by reflection through OldProfiler's private static sProfiler field. Its page
 * is read as component text or as the editor document's plain text. Recursive helpers search the
 * component tree for text, for a JEditorPane or for a showing component with a given name.
 */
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

/** The profile viewer. */
public class OldProfilerTest {

    /**
     * Returns true if c or any descendant is a text component whose text contains the string,
     * stopping at the first match.
     */
    private static boolean shows(Component c, String text) {
        if (c instanceof JTextComponent && ((JTextComponent) c).getText().contains(text)) return true;
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                if (shows(child, text)) return true;
        return false;
    }

    // profile on, a run, profile viewer: the engine hands the viewer its HTML report of the run, and the viewer shows it
    @Test
    public void reportHandedByTheEngineShowsInTheViewer() throws Exception {
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        assumeTrue("the engine (octave-cli) is installed", OctaveEngine.isAvailable());
        // the viewer is a client of the started desktop
        System.setProperty("prefs.dir", Files.createTempDirectory("profiler").toFile().getAbsolutePath());
        DesktopStart.main(new String[0]);
        // Waits up to 120 s, polling every 200 ms, for the desktop instance to exist with its main
        // frame. On timeout the loop ends silently and the later assertions fail instead.
        long end = System.currentTimeMillis() + 120_000;
        while (System.currentTimeMillis() < end && !(MLDesktop.getInstanceNoCreate() != null && MLDesktop.getInstanceNoCreate().hasMainFrame()))
            Thread.sleep(200);
        OctaveEngine.consoleEval("profile on");
        OctaveEngine.consoleEval("m = magic(4);");
        OctaveEngine.consoleEval("profile viewer");
        // An empty task on the event thread returns only after the events queued before it have
        // run, so pending work is done before the viewer is inspected.
        SwingUtilities.invokeAndWait(() -> { });
        // sProfiler is private and static, so it is opened with setAccessible and read with
        // get(null).
        Field profiler = OldProfiler.class.getDeclaredField("sProfiler");
        profiler.setAccessible(true);
        // A one-element array lets the event-thread lambdas hand a result back, because captured
        // locals must be effectively final.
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
                // getWindowAncestor returns null when the viewer is in no window, and named treats
                // that as not found.
                shown[0] = named(SwingUtilities.getWindowAncestor((Component) profiler.get(null)), "Profiler Run Code Combobox");
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        assertTrue("the run box shows", shown[0]);
    }

    // profile on, a run and profile off on one line, then profview: the summary shows the run; a function's page counts the calls made from it
    @Test
    public void oneLineProfileAndTheCallsFromAFunction() throws Exception {
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        assumeTrue("the engine (octave-cli) is installed", OctaveEngine.isAvailable());
        System.setProperty("prefs.dir", Files.createTempDirectory("profiler").toFile().getAbsolutePath());
        // The two functions go into their own temporary folder, which is added to the engine's
        // path before the profiled run.
        java.io.File dir = Files.createTempDirectory("profiled").toFile();
        Files.write(new java.io.File(dir, "outer106.m").toPath(), "function r = outer106(n)\n  r = 0;\n  for k = 1:n\n    r = r + inner106(k);\n  end\nend\n".getBytes("UTF-8"));
        Files.write(new java.io.File(dir, "inner106.m").toPath(), "function r = inner106(k)\n  r = k + 1;\nend\n".getBytes("UTF-8"));
        DesktopStart.main(new String[0]);
        OctaveEngine.consoleEval("addpath('" + dir.getPath() + "')");
        OctaveEngine.consoleEval("profile on; z = outer106(5); profile off");
        OctaveEngine.consoleEval("profview");
        // The report text is the failure message, so a mismatch shows the whole page.
        assertTrue(report(), report().contains("inner106"));
        OctaveEngine.consoleEval("profview('inner106')");
        // inner106 made 5 of the 10 additions
        assertTrue(report(), report().matches("(?s).*Calls.*binary \\+\\s+5\\s.*"));
    }

    // a report that the engine hands the viewer shows its window from the event thread (shown from the engine's, it held the
    // window tree while the event thread, filling the page, waited for it: a click on a report's link froze the desktop)
    @Test
    public void theViewerShowsFromTheEventThread() throws Exception {
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        assumeTrue("the engine (octave-cli) is installed", OctaveEngine.isAvailable());
        System.setProperty("prefs.dir", Files.createTempDirectory("profiler").toFile().getAbsolutePath());
        DesktopStart.main(new String[0]);
        long end = System.currentTimeMillis() + 120_000;
        while (System.currentTimeMillis() < end && !(MLDesktop.getInstanceNoCreate() != null && MLDesktop.getInstanceNoCreate().hasMainFrame()))
            Thread.sleep(200);
        // The listener may run on any thread, hence the thread-safe list and counter.
        java.util.List<String> offTheEventThread = new java.util.concurrent.CopyOnWriteArrayList<String>();
        java.util.concurrent.atomic.AtomicInteger shown = new java.util.concurrent.atomic.AtomicInteger();
        java.awt.Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
            // The mask delivers only hierarchy events, so the cast holds, and events other than
            // showing changes are ignored.
            if ((((java.awt.event.HierarchyEvent) e).getChangeFlags() & java.awt.event.HierarchyEvent.SHOWING_CHANGED) == 0) return;
            shown.incrementAndGet();
            if (!SwingUtilities.isEventDispatchThread()) offTheEventThread.add(Thread.currentThread().getName());
        }, java.awt.AWTEvent.HIERARCHY_EVENT_MASK);
        OctaveEngine.consoleEval("profile on; m = magic(5); profile off");
        OctaveEngine.consoleEval("profview");
        OctaveEngine.consoleEval("profview('magic')");
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(report(), report().contains("magic"));
        assertTrue("the viewer showed", shown.get() > 0);
        // Any recorded thread name means some component changed its showing state off the event
        // thread.
        assertTrue("shown on " + offTheEventThread, offTheEventThread.isEmpty());
    }

    /** The text that the Profiler's page shows. */
    private static String report() throws Exception {
        Field profiler = OldProfiler.class.getDeclaredField("sProfiler");
        profiler.setAccessible(true);
        String[] text = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                // Runs on the event thread. If no JEditorPane is found, the null page fails inside
                // the try and is rethrown as IllegalStateException.
                javax.swing.JEditorPane page = find((Component) profiler.get(null));
                // Reading the document instead of calling getText gives the displayed text without
                // HTML markup.
                text[0] = page.getDocument().getText(0, page.getDocument().getLength());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return text[0];
    }

    /**
     * Depth-first search that returns the first JEditorPane under c, or null.
     */
    private static javax.swing.JEditorPane find(Component c) {
        if (c instanceof javax.swing.JEditorPane) return (javax.swing.JEditorPane) c;
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                javax.swing.JEditorPane p = find(child);
                if (p != null) return p;
            }
        return null;
    }

    private static boolean named(Component c, String name) {
        if (c == null) return false;
        // A matching name counts only while the component is showing on screen.
        if (name.equals(c.getName()) && c.isShowing()) return true;
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                if (named(child, name)) return true;
        return false;
    }

    // the Profiler's "profile" link (doc('matlab/profile')) shows what profile does, not the stand-in's note on its file
    @Test
    public void profileLinkShowsTheHelpOfProfile() throws Exception {
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        assumeTrue("the engine (octave-cli) is installed", OctaveEngine.isAvailable());
        // Starts the desktop only if no instance with a main frame exists, so an instance started
        // by an earlier test in the same JVM is reused.
        if (MLDesktop.getInstanceNoCreate() == null || !MLDesktop.getInstanceNoCreate().hasMainFrame()) DesktopStart.main(new String[0]);
        OctaveEngine.consoleEval("doc('matlab/profile');");
        boolean[] shown = new boolean[2];
        // Polls every 300 ms for up to 30 s until the first text appears. Meanwhile shown[1]
        // records whether any window ever showed the second text.
        for (long end = System.currentTimeMillis() + 30_000; !shown[0] && System.currentTimeMillis() < end; Thread.sleep(300))
            SwingUtilities.invokeAndWait(() -> {
                for (java.awt.Window w : java.awt.Window.getWindows()) {
                    shown[0] |= shows(w, "profile runs Octave");
                    shown[1] |= shows(w, "Part of the engine stand-in");
                }
            });
        assertTrue("the help of profile shows", shown[0]);
        assertTrue("without the note on its file", !shown[1]);
    }
}
