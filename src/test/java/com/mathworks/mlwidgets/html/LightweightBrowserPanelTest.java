/*
 * Builds a lightweight browser with matlab: support inside a panel with a tool bar, address box,
 * status bar and context menu, and drives it on the event thread through HTMLRendererTest.onEdt.
 * One test loads a temporary page and checks the reported title, location and text. Another
 * activates a matlab: link and watches the Octave console for its output. The last shows the panel
 * in a frame to check the missing-page text and find-as-you-type. The external-link preference
 * that the link test grants is reset after every test.
 */
package com.mathworks.mlwidgets.html;

import static org.junit.Assert.assertTrue;

import com.mathworks.html.LightweightBrowser;
import com.mathworks.jmi.OctaveEngine;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;

import org.junit.After;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The browser that the web browser tool is built on, and a matlab: link in it:
 * the default lightweight browser in its panel shows a local page, and a matlab: link clicked in
 * the page runs its command in the engine.
 */
public class LightweightBrowserPanelTest {

    @Rule
    public TemporaryFolder fTemp = new TemporaryFolder();

    @After
    public void tearDown() {
        // Runs after every test, so the permission granted in the link test does not carry over to
        // later ones.
        HTMLPrefs.setExternalLinkIsOk(false);
    }

    /**
     * Built on the event thread; each call gives a new browser and a new panel.
     */
    private static LightweightBrowserPanel buildPanel() throws Exception {
        return HTMLRendererTest.onEdt(() -> {
            LightweightBrowser browser = new LightweightBrowserBuilder().setMatlabColonSupport(true).buildBrowser();
            return LightweightBrowserPanel.builder(browser).addToolBar().addAddressBox().addStatusBar()
                    .addContextMenu().build(new OpenBrowserStrategies());
        });
    }

    // the browser panel shows a local page
    @Test
    public void panelShowsLocalPageAndReportsItsTitle() throws Exception {
        File page = fTemp.newFile("panel.html");
        Files.write(page.toPath(), "<html><head><title>Panel Page</title></head><body>Hello panel</body></html>"
                .getBytes(StandardCharsets.UTF_8));
        final LightweightBrowserPanel panel = buildPanel();
        // The listener may be called on a thread other than the test's, so the title is kept in an
        // AtomicReference for the polling check below.
        final AtomicReference<String> title = new AtomicReference<String>();
        HTMLRendererTest.onEdt(() -> {
            // The listener is added before load, so the page's title cannot arrive before anyone
            // listens for it.
            panel.addTitleListener(title::set);
            panel.load(page.getAbsolutePath());
            return null;
        });
        assertTrue("title reported", HTMLRendererTest.waitFor(() -> "Panel Page".equals(title.get()), 10000));
        // Compares only the file name at the end, not the whole temporary path.
        assertTrue(HTMLRendererTest.onEdt(() -> panel.getCurrentLocation().toString()).endsWith("panel.html"));
        assertTrue(panel.getHtmlText().contains("Hello panel"));
    }

    // a matlab: link in the browser panel runs in the engine
    @Test
    public void matlabLinkRunsInTheEngine() throws Exception {
        // Skips the test when the octave-cli engine cannot be found.
        Assume.assumeTrue("octave-cli is needed", OctaveEngine.isAvailable());
        // The page is not a known local one, so the command runs without asking only when the
        // user allowed commands from such pages.
        HTMLPrefs.setExternalLinkIsOk(true);
        // StringBuffer is synchronized, so the engine's listener can append while the test thread
        // reads it.
        final StringBuffer console = new StringBuffer();
        OctaveEngine.ConsoleListener listener = (text, isError) -> console.append(text);
        OctaveEngine.addConsoleListener(listener);
        try {
            final LightweightBrowserPanel panel = buildPanel();
            HTMLRendererTest.onEdt(() -> {
                // disp(7*6) prints 42, which is the text the console is searched for later.
                panel.setHtmlText("<html><body><a href=\"matlab:disp(7*6)\">answer</a></body></html>");
                return null;
            });
            // Waits until the editor pane exists and shows the link text before the link is
            // activated.
            assertTrue(HTMLRendererTest.waitFor(() -> HTMLRendererTest.findEditorPane(panel) != null
                    && HTMLRendererTest.findEditorPane(panel).getText().contains("answer"), 10000));
            HTMLRendererTest.onEdt(() -> {
                JEditorPane pane = HTMLRendererTest.findEditorPane(panel);
                // The event carries the link only as its description, with a null URL, and that
                // description is the same as the href.
                pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, null, "matlab:disp(7*6)"));
                return null;
            });
            // Polls every 100 ms for up to 30 s. If 42 never appears, the assertion's message
            // shows everything that was printed.
            long end = System.currentTimeMillis() + 30000;
            while (!console.toString().contains("42") && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
            assertTrue(console.toString(), console.toString().contains("42"));
        } finally {
            // Removed even when an assertion fails, so no listener stays attached to the engine.
            OctaveEngine.removeConsoleListener(listener);
        }
    }

    // a page that cannot be read says so; find-as-you-type finds the whole typed text, and Next wraps to it
    @Test
    public void missingPageSaysSoAndFindFindsTheTypedText() throws Exception {
        // The panel is shown in a real frame, which needs a display.
        Assume.assumeFalse("needs a display", java.awt.GraphicsEnvironment.isHeadless());
        final LightweightBrowserPanel panel = buildPanel();
        final javax.swing.JFrame frame = HTMLRendererTest.onEdt(() -> {
            javax.swing.JFrame f = new javax.swing.JFrame("Web");
            f.add(panel);
            f.setSize(500, 300);
            f.setVisible(true);
            return f;
        });
        // The frame is disposed whether or not the checks pass.
        try {
            findTheTypedText(panel);
        } finally {
            HTMLRendererTest.onEdt(() -> {
                frame.dispose();
                return null;
            });
        }
    }

    private void findTheTypedText(final LightweightBrowserPanel panel) throws Exception {
        HTMLRendererTest.onEdt(() -> {
            // This file is never created, so the text the browser shows must name missing.html.
            panel.load(new File(fTemp.getRoot(), "missing.html").getAbsolutePath());
            return null;
        });
        // Reads the document's plain text rather than its HTML.
        assertTrue("the page says it cannot be shown", HTMLRendererTest.waitFor(() -> HTMLRendererTest.findEditorPane(panel)
                .getDocument().getText(0, HTMLRendererTest.findEditorPane(panel).getDocument().getLength()).contains("missing.html"), 10000));

        File page = fTemp.newFile("find.html");
        // Both words contain "ab", but only the second contains "abd", so the full typed text has
        // exactly one match.
        Files.write(page.toPath(), "<html><body>xab abd</body></html>".getBytes(StandardCharsets.UTF_8));
        HTMLRendererTest.onEdt(() -> {
            panel.load(page.getAbsolutePath());
            return null;
        });
        assertTrue(HTMLRendererTest.waitFor(() -> panel.getHtmlText().contains("abd"), 10000));
        final NavigableLightweightBrowserFindPanel find = HTMLRendererTest.onEdt(() -> new NavigableLightweightBrowserFindPanel(panel.getNavigableLightweightBrowser()));
        final javax.swing.JTextField field = HTMLRendererTest.onEdt(() -> firstField(find.getComponent()));
        // Each prefix is set in its own event-thread task, as though typed one key at a time.
        for (final String typed : new String[] {"a", "ab", "abd"}) {
            HTMLRendererTest.onEdt(() -> {
                field.setText(typed);
                return null;
            });
        }
        // After the last prefix, the selection must be the whole abd, not the ab inside xab that a
        // shorter prefix could match.
        assertTrue(HTMLRendererTest.waitFor(() -> "abd".equals(HTMLRendererTest.findEditorPane(panel).getSelectedText()), 10000));
        HTMLRendererTest.onEdt(() -> {
            // With only one match, Next has to wrap round and land on the same abd.
            next(find.getComponent()).doClick();
            return null;
        });
        assertTrue(HTMLRendererTest.onEdt(() -> "abd".equals(HTMLRendererTest.findEditorPane(panel).getSelectedText())
                && !new java.awt.Color(204, 102, 102).equals(field.getBackground())));
    }

    /**
     * String.valueOf turns a null component name into "null", so unnamed components are passed
     * over instead of throwing.
     */
    private static javax.swing.AbstractButton next(java.awt.Component c) {
        if (c instanceof javax.swing.AbstractButton && String.valueOf(c.getName()).endsWith("NextButton")) return (javax.swing.AbstractButton) c;
        if (c instanceof java.awt.Container)
            for (java.awt.Component k : ((java.awt.Container) c).getComponents()) {
                javax.swing.AbstractButton b = next(k);
                if (b != null) return b;
            }
        return null;
    }

    /**
     * Depth-first search that returns the first JTextField found; for the find panel, this is
     * taken as its search field.
     */
    private static javax.swing.JTextField firstField(java.awt.Component c) {
        if (c instanceof javax.swing.JTextField) return (javax.swing.JTextField) c;
        if (c instanceof java.awt.Container)
            for (java.awt.Component k : ((java.awt.Container) c).getComponents()) {
                javax.swing.JTextField f = firstField(k);
                if (f != null) return f;
            }
        return null;
    }
}
