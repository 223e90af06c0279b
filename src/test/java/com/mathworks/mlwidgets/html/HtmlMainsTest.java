/*
 * Starts each HTML demo's main, finds the window it opened, points its renderer at a page written
 * to a temporary folder, and checks that the frame title, the renderer's title and the renderer's
 * text all follow that page. Before each test, the test is skipped when there is no display, and
 * HTTP and HTTPS are sent through the proxy settings. After each test, those settings are cleared
 * and the frame that newFrame stored in fFrame is disposed. Each test takes a snapshot of the open
 * frames before calling main, because newFrame recognises the demo's window by its absence from
 * that snapshot.
 */
package com.mathworks.mlwidgets.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The demo windows of the HTML components (their main methods) show a local page, and their
 * frame title follows the page's title. The demos first ask for a page on the web; the tests
 * send web requests to a proxy on a closed local port so that nothing leaves the machine.
 */
public class HtmlMainsTest {

    @Rule
    public TemporaryFolder fTemp = new TemporaryFolder();

    /**
     * Set by newFrame and disposed in closeFrame. It stays null when no new window appeared, and
     * closeFrame then disposes nothing.
     */
    private Frame fFrame;

    @Before
    public void noWebAccess() {
        // Skips every test, rather than failing it, when there is no display.
        assumeFalse("the demos open windows", GraphicsEnvironment.isHeadless());
        for (String p : new String[] { "http", "https" }) {
            System.setProperty(p + ".proxyHost", "localhost");
            System.setProperty(p + ".proxyPort", "9");
            // An empty list leaves no host exempt from the proxy.
            System.setProperty(p + ".nonProxyHosts", "");
        }
    }

    @After
    public void closeFrame() throws Exception {
        for (String p : new String[] { "http", "https" }) {
            System.clearProperty(p + ".proxyHost");
            System.clearProperty(p + ".proxyPort");
            System.clearProperty(p + ".nonProxyHosts");
        }
        if (fFrame != null) SwingUtilities.invokeAndWait(fFrame::dispose);
    }

    /**
     * Takes a showing frame that is absent from the snapshot; if several qualify, the last one
     * that Frame.getFrames lists wins. Storing it in fFrame lets closeFrame dispose it even when a
     * later assertion fails.
     */
    private Frame newFrame(List<Frame> before) throws Exception {
        HTMLRendererTest.waitFor(() -> {
            for (Frame f : Frame.getFrames())
                if (!before.contains(f) && f.isShowing()) fFrame = f;
            return fFrame != null;
        }, 10000);
        assertNotNull("the demo shows its window", fFrame);
        return fFrame;
    }

    /**
     * Depth-first search that starts with c itself and returns the first component of the type, or
     * null when there is none.
     */
    private static <T> T find(Component c, Class<T> type) {
        if (type.isInstance(c)) return type.cast(c);
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type);
                if (found != null) return found;
            }
        return null;
    }

    private String page(String title, String body) throws Exception {
        // Spaces become underscores in the file name, so "Panel Demo Page" gives
        // Panel_Demo_Page.html, while the title goes into the page unchanged.
        File page = fTemp.newFile(title.replace(' ', '_') + ".html");
        Files.write(page.toPath(), ("<html><head><title>" + title + "</title></head><body>" + body + "</body></html>")
                .getBytes(StandardCharsets.UTF_8));
        return page.getAbsolutePath();
    }

    private void showsPageWithTitle(Frame frame, HTMLRenderer renderer, String title, String text) throws Exception {
        // Waits for the frame title first; once it has changed, the renderer's own title and text
        // are read on the event thread.
        assertTrue("title " + title, HTMLRendererTest.waitFor(() -> title.equals(frame.getTitle()), 15000));
        assertEquals(title, HTMLRendererTest.onEdt(renderer::getCurrentPageTitle));
        assertTrue(HTMLRendererTest.onEdt(renderer::getHtmlText).contains(text));
    }

    // HTMLRenderer.main opens the example renderer window, which shows a local page
    @Test(timeout = 60000)
    public void rendererDemoShowsALocalPage() throws Exception {
        // The snapshot is taken before main, so frames left open by earlier tests are not mistaken
        // for the demo's.
        List<Frame> before = Arrays.asList(Frame.getFrames());
        String page = page("Renderer Page", "Hello from the renderer demo");
        HTMLRenderer.main(new String[0]);
        Frame frame = newFrame(before);
        HTMLRenderer renderer = find(frame, HTMLRenderer.class);
        assertNotNull(renderer);
        // The block returns null so that it fits onEdt's value-returning form.
        HTMLRendererTest.onEdt(() -> { renderer.setCurrentLocation(page); return null; });
        showsPageWithTitle(frame, renderer, "Renderer Page", "Hello from the renderer demo");
    }

    // HTMLBrowserPanel.main opens the browser demo frame, which shows a local page
    @Test(timeout = 60000)
    public void browserPanelDemoShowsALocalPage() throws Exception {
        List<Frame> before = Arrays.asList(Frame.getFrames());
        String page = page("Panel Demo Page", "Hello from the panel demo");
        // Unlike HTMLRenderer.main above, this main runs on the event thread, and the call waits
        // for it to finish.
        SwingUtilities.invokeAndWait(() -> HTMLBrowserPanel.main(new String[0]));
        Frame frame = newFrame(before);
        HTMLBrowserPanel panel = find(frame, HTMLBrowserPanel.class);
        assertNotNull(panel);
        HTMLRendererTest.onEdt(() -> { panel.setCurrentLocation(page); return null; });
        showsPageWithTitle(frame, panel.getHTMLRenderer(), "Panel Demo Page", "Hello from the panel demo");
    }
}
