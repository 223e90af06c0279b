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
 * Job 102 (the browser that the web browser tool is built on) and job 104 (a matlab: link in it):
 * the default lightweight browser in its panel shows a local page, and a matlab: link clicked in
 * the page runs its command in the engine.
 */
public class LightweightBrowserPanelTest {

    @Rule
    public TemporaryFolder fTemp = new TemporaryFolder();

    @After
    public void tearDown() {
        HTMLPrefs.setExternalLinkIsOk(false);
    }

    private static LightweightBrowserPanel buildPanel() throws Exception {
        return HTMLRendererTest.onEdt(() -> {
            LightweightBrowser browser = new LightweightBrowserBuilder().setMatlabColonSupport(true).buildBrowser();
            return LightweightBrowserPanel.builder(browser).addToolBar().addAddressBox().addStatusBar()
                    .addContextMenu().build(new OpenBrowserStrategies());
        });
    }

    // job 102: the browser panel shows a local page
    @Test
    public void panelShowsLocalPageAndReportsItsTitle() throws Exception {
        File page = fTemp.newFile("panel.html");
        Files.write(page.toPath(), "<html><head><title>Panel Page</title></head><body>Hello panel</body></html>"
                .getBytes(StandardCharsets.UTF_8));
        final LightweightBrowserPanel panel = buildPanel();
        final AtomicReference<String> title = new AtomicReference<String>();
        HTMLRendererTest.onEdt(() -> {
            panel.addTitleListener(title::set);
            panel.load(page.getAbsolutePath());
            return null;
        });
        assertTrue("title reported", HTMLRendererTest.waitFor(() -> "Panel Page".equals(title.get()), 10000));
        assertTrue(HTMLRendererTest.onEdt(() -> panel.getCurrentLocation().toString()).endsWith("panel.html"));
        assertTrue(panel.getHtmlText().contains("Hello panel"));
    }

    // job 104: a matlab: link in the browser panel runs in the engine
    @Test
    public void matlabLinkRunsInTheEngine() throws Exception {
        Assume.assumeTrue("octave-cli is needed", OctaveEngine.isAvailable());
        // The page is not a known local one, so the command runs without asking only when the
        // user allowed commands from such pages.
        HTMLPrefs.setExternalLinkIsOk(true);
        final StringBuffer console = new StringBuffer();
        OctaveEngine.ConsoleListener listener = (text, isError) -> console.append(text);
        OctaveEngine.addConsoleListener(listener);
        try {
            final LightweightBrowserPanel panel = buildPanel();
            HTMLRendererTest.onEdt(() -> {
                panel.setHtmlText("<html><body><a href=\"matlab:disp(7*6)\">answer</a></body></html>");
                return null;
            });
            assertTrue(HTMLRendererTest.waitFor(() -> HTMLRendererTest.findEditorPane(panel) != null
                    && HTMLRendererTest.findEditorPane(panel).getText().contains("answer"), 10000));
            HTMLRendererTest.onEdt(() -> {
                JEditorPane pane = HTMLRendererTest.findEditorPane(panel);
                pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, null, "matlab:disp(7*6)"));
                return null;
            });
            long end = System.currentTimeMillis() + 30000;
            while (!console.toString().contains("42") && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
            assertTrue(console.toString(), console.toString().contains("42"));
        } finally {
            OctaveEngine.removeConsoleListener(listener);
        }
    }
}
