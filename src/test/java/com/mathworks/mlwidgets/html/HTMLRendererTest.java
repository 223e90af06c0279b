/*
 * Drives an HTML renderer from the test thread: onEdt runs each call on the Swing event thread and
 * rethrows its exception, and waitFor polls a condition there until it holds or time runs out. The
 * tests load a local page, highlight a keyword that contains a parenthesis, and click a matlab:
 * link by firing a hyperlink event at the editor pane found in the renderer's component tree. The
 * link tests need the Octave engine and read its output through a console listener; for a page
 * with a web address, closing the security warning must leave the command unrun.
 */
package com.mathworks.mlwidgets.html;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.OctaveEngine;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * the HTML renderer shows a local page, and a matlab: link clicked in it runs
 * its command in the engine.
 */
public class HTMLRendererTest {

    @Rule
    public TemporaryFolder fTemp = new TemporaryFolder();

    /**
     * invokeAndWait blocks until the callable has run; its result and any exception it throws
     * cross threads through atomic references, and the exception is rethrown here on the caller's
     * thread.
     */
    static <T> T onEdt(final Callable<T> c) throws Exception {
        final AtomicReference<T> result = new AtomicReference<T>();
        final AtomicReference<Exception> error = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    result.set(c.call());
                } catch (Exception e) {
                    error.set(e);
                }
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    /**
     * Checks every 50 ms on the event thread, and a null answer counts as not yet true; a
     * condition that first holds after the deadline gives false.
     */
    static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (Boolean.TRUE.equals(onEdt(condition))) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /**
     * Depth-first search that returns the first JEditorPane, counting the component itself, or
     * null when the tree holds none.
     */
    static JEditorPane findEditorPane(Component c) {
        if (c instanceof JEditorPane) {
            return (JEditorPane) c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                JEditorPane p = findEditorPane(child);
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }

    // the renderer shows a local page
    @Test
    public void showsALocalPageWithItsTitle() throws Exception {
        File page = fTemp.newFile("page.html");
        Files.write(page.toPath(), "<html><head><title>Local Page</title></head><body><p>Hello renderer</p></body></html>"
                .getBytes(StandardCharsets.UTF_8));
        final HTMLRenderer renderer = onEdt(() -> new HTMLRenderer());
        onEdt(() -> {
            renderer.setCurrentLocation(page.getAbsolutePath());
            return null;
        });
        // The title is polled for up to ten seconds instead of being read right after the location
        // is set.
        assertTrue("page title", waitFor(() -> "Local Page".equals(renderer.getCurrentPageTitle()), 10000));
        assertTrue(onEdt(() -> renderer.getCurrentLocation()).endsWith("page.html"));
        assertTrue(onEdt(() -> renderer.getHtmlText()).contains("Hello renderer"));
    }

    // a searched keyword with a parenthesis is highlighted as it is written
    @Test
    public void keywordWithAParenthesisIsHighlighted() throws Exception {
        final HTMLRenderer renderer = onEdt(() -> new HTMLRenderer());
        onEdt(() -> {
            renderer.setHtmlTextAndHighlightKeywords("<html><body><p>Call plot(x) or plotx.</p></body></html>",
                    new String[] {"plot("});
            return null;
        });
        // Waiting until the pane shows plotx ensures the text is in place before the HTML is read.
        assertTrue(waitFor(() -> findEditorPane(renderer) != null
                && findEditorPane(renderer).getText().contains("plotx"), 10000));
        String html = onEdt(() -> renderer.getHtmlText());
        // Expects plot( wrapped in a font element and followed directly by x), so the keyword was
        // matched as written, parenthesis included.
        assertTrue(html, html.contains("\">plot(</font>x)"));
    }

    // a matlab: link in the renderer runs in the engine
    @Test
    public void matlabLinkRunsItsCommandInTheEngine() throws Exception {
        // The test is skipped, not failed, when octave-cli is not available.
        Assume.assumeTrue("octave-cli is needed", OctaveEngine.isAvailable());
        // StringBuffer is synchronized, so the listener's appends and the test thread's reads
        // don't conflict.
        final StringBuffer console = new StringBuffer();
        OctaveEngine.ConsoleListener listener = (text, isError) -> console.append(text);
        OctaveEngine.addConsoleListener(listener);
        try {
            final HTMLRenderer renderer = onEdt(() -> new HTMLRenderer());
            onEdt(() -> {
                renderer.setHtmlText("<html><body><a href=\"matlab:disp(6*7)\">answer</a></body></html>");
                return null;
            });
            assertTrue(waitFor(() -> findEditorPane(renderer) != null
                    && findEditorPane(renderer).getText().contains("answer"), 10000));
            onEdt(() -> {
                JEditorPane pane = findEditorPane(renderer);
                // An ACTIVATED event whose description is the matlab: command acts as a click on
                // the link.
                pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, null, "matlab:disp(6*7)"));
                return null;
            });
            // Waits up to 30 seconds for the product 42 to be printed, checking every 100 ms.
            long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
            while (!console.toString().contains("42") && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
            assertTrue(console.toString(), console.toString().contains("42"));
        } finally {
            OctaveEngine.removeConsoleListener(listener);
        }
    }

    // a matlab: link of a page from a web address asks first; closing the question runs nothing
    @Test
    public void closingTheWarningOfARemotePagesLinkRunsNothing() throws Exception {
        Assume.assumeTrue("octave-cli is needed", OctaveEngine.isAvailable());
        final StringBuffer console = new StringBuffer();
        OctaveEngine.ConsoleListener listener = (text, isError) -> console.append(text);
        OctaveEngine.addConsoleListener(listener);
        try {
            final HTMLRenderer renderer = onEdt(() -> new HTMLRenderer());
            onEdt(() -> {
                renderer.setHtmlText("http://127.0.0.1:9/page.html",
                        "<html><body><a href=\"matlab:disp(6*7)\">answer</a></body></html>", false);
                return null;
            });
            assertTrue(waitFor(() -> findEditorPane(renderer) != null
                    && findEditorPane(renderer).getText().contains("answer"), 10000));
            // later: the warning is modal on the event thread
            SwingUtilities.invokeLater(() -> {
                JEditorPane pane = findEditorPane(renderer);
                pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, null, "matlab:disp(6*7)"));
            });
            final AtomicReference<JDialog> warning = new AtomicReference<JDialog>();
            // All showing windows are searched for a dialog titled Security Warning; if several
            // match, the last is kept.
            assertTrue("the security warning", waitFor(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing() && "Security Warning".equals(((JDialog) w).getTitle())) {
                        warning.set((JDialog) w);
                    }
                }
                return warning.get() != null;
            }, 10000));
            onEdt(() -> {
                // A WINDOW_CLOSING event closes the dialog as its title-bar button would, without
                // choosing either answer.
                warning.get().dispatchEvent(new WindowEvent(warning.get(), WindowEvent.WINDOW_CLOSING));
                return null;
            });
            // The pause gives a command started by the link time to reach the console before the
            // marker below runs.
            Thread.sleep(1000);
            // Printing 99 marks that the engine has run a later command, so the check for 42 comes
            // after the engine had its chance to print it.
            new Matlab().evalConsoleOutput("disp(99)");
            long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
            while (!console.toString().contains("99") && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
            assertTrue(console.toString(), console.toString().contains("99"));
            assertFalse(console.toString(), console.toString().contains("42"));
        } finally {
            OctaveEngine.removeConsoleListener(listener);
        }
    }
}
