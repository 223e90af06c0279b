package com.mathworks.mde.webbrowser;

import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.OctaveEngine;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 102: the web browser opens as a desktop client, shows a local page, and runs the matlab:
 * link of a page in the engine (job 104, through the lightweight browser).
 */
public class WebBrowserTest {

    @Rule
    public TemporaryFolder fTemp = new TemporaryFolder();

    private static boolean waitFor(java.util.function.BooleanSupplier condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            final boolean[] ok = new boolean[1];
            SwingUtilities.invokeAndWait(() -> ok[0] = condition.getAsBoolean());
            if (ok[0]) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void browserShowsLocalPage() throws Exception {
        File page = fTemp.newFile("web.html");
        Files.write(page.toPath(), "<html><head><title>Web Page</title></head><body>Hello web</body></html>"
                .getBytes(StandardCharsets.UTF_8));
        final WebBrowser[] browser = new WebBrowser[1];
        SwingUtilities.invokeAndWait(() -> browser[0] = WebBrowser.createBrowser());
        browser[0].setCurrentLocation(page.toURI().toString());
        assertTrue("page shown", waitFor(() -> browser[0].isInitialized()
                && String.valueOf(browser[0].getCurrentLocation()).endsWith("web.html")
                && String.valueOf(browser[0].getHtmlText()).contains("Hello web"), 15000));
        browser[0].close();
    }

    @Test
    public void matlabLinkInBrowserReachesTheEngine() throws Exception {
        Assume.assumeTrue("octave-cli is needed", OctaveEngine.isAvailable());
        final StringBuffer console = new StringBuffer();
        OctaveEngine.ConsoleListener listener = (text, isError) -> console.append(text);
        OctaveEngine.addConsoleListener(listener);
        try {
            final WebBrowser[] browser = new WebBrowser[1];
            SwingUtilities.invokeAndWait(() -> browser[0] = WebBrowser.createBrowser());
            browser[0].setCurrentLocation("matlab:disp(40+2)");
            long end = System.currentTimeMillis() + 30000;
            while (!console.toString().contains("42") && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
            assertTrue(console.toString(), console.toString().contains("42"));
            browser[0].close();
        } finally {
            OctaveEngine.removeConsoleListener(listener);
        }
    }
}
