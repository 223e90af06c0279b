/*
 * Tests the web browser tool through Swing, building browsers directly, through main, or through
 * the engine's web command inside a started desktop, and pointing them at HTML pages written into
 * a temporary folder. Each test then polls the component tree until the expected title, text or
 * window state appears. The helpers pane, button and locationBox each return the first matching
 * component in a depth-first walk, and waitFor repeats a condition on the event dispatch thread
 * until it holds or a deadline passes. Every test skips on a headless machine, sets prefs.dir to a
 * fresh folder before building any browser, and closes what it opened inside a finally block.
 */
package com.mathworks.mde.webbrowser;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;
import static org.junit.Assume.assumeTrue;

import com.mathworks.jmi.OctaveEngine;
import com.mathworks.mlwidgets.html.HTMLPrefs;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * WebBrowser.main opens the web browser tool; it shows a local page, and a
 * matlab: link in that page runs its command in the engine, whose output goes to the Command
 * Window's console. The demo first asks for a page on the web: web requests go to a proxy on a
 * closed local port, so nothing leaves the machine.
 */
public class WebBrowserTest {

    /**
     * JUnit creates a new folder before each test and deletes it afterwards; it holds that test's
     * preference folders and pages.
     */
    @Rule
    public TemporaryFolder fTemp = new TemporaryFolder();

    /**
     * Checks the component itself before its children, so the outermost pane in tree order wins;
     * returns null only when the tree holds no JEditorPane. Callers use the result directly, so
     * they rely on the browser containing one.
     */
    private static JEditorPane pane(Component c) {
        if (c instanceof JEditorPane) return (JEditorPane) c;
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                JEditorPane p = pane(child);
                if (p != null) return p;
            }
        return null;
    }

    /**
     * The condition runs on the event dispatch thread because it reads Swing state. The
     * one-element array carries its result out of the lambda, since a lambda cannot assign a local
     * variable. A condition that throws counts as false and is tried again, for example one that
     * dereferences a pane not built yet. The check always runs at least once, and after 30 s the
     * assertion fails with the message in what.
     */
    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        boolean[] ok = new boolean[1];
        do {
            SwingUtilities.invokeAndWait(() -> {
                try { ok[0] = condition.call(); } catch (Exception e) { ok[0] = false; }
            });
            // Sleeps only when the condition failed, so a condition already true returns at once;
            // one that turns true on the third try costs about 200 ms.
            if (!ok[0]) Thread.sleep(100);
        } while (!ok[0] && System.currentTimeMillis() < end);
        assertTrue(what, ok[0]);
    }

    // once the preferred number of browsers is open, `web` reuses the active one
    @Test(timeout = 60000)
    public void browserBeyondTheMaximumReusesTheActiveOne() throws Exception {
        assumeFalse("the browser needs a display", GraphicsEnvironment.isHeadless());
        System.setProperty("prefs.dir", fTemp.newFolder("prefs").getPath());
        // With a maximum of one, the first browser fills the quota, so the second createBrowser
        // call has to hand back that same instance.
        HTMLPrefs.setBrowserTabMaximum(1);
        WebBrowser first = WebBrowser.createBrowser();
        try {
            assertNotNull(first);
            assertSame(first, WebBrowser.createBrowser());
        } finally {
            // Restored inside finally, so a failing assertSame cannot leave the maximum at one for
            // the later tests in this JVM.
            HTMLPrefs.setBrowserTabMaximum(30);
            // The browser is closed only after isInitialized reports true.
            waitFor("browser built", first::isInitialized);
            SwingUtilities.invokeAndWait(first::close);
        }
    }

    // a link to a missing page shows the failure, titled by its location in the tab and the Location box; Back shows the page again
    @Test(timeout = 60000)
    public void aFailedPageIsTitledByItsLocationAndBackLeavesIt() throws Exception {
        assumeFalse("the browser needs a display", GraphicsEnvironment.isHeadless());
        System.setProperty("prefs.dir", fTemp.newFolder("prefs").getPath());
        File page = fTemp.newFile("linking.html");
        // The page links to a file that is never created, so following the link can only fail.
        Files.write(page.toPath(), "<html><head><title>Linking</title></head><body><a href=\"missing.html\">Gone</a></body></html>"
                .getBytes(StandardCharsets.UTF_8));
        WebBrowser web = WebBrowser.createBrowser();
        try {
            // The location is set only once the browser reports it is built.
            waitFor("browser built", web::isInitialized);
            web.setCurrentLocation(page.getAbsolutePath());
            waitFor("the page", () -> "Linking".equals(web.getTitle()));
            SwingUtilities.invokeAndWait(() -> {
                JEditorPane p = pane(web);
                // Stands in for a click by firing an ACTIVATED event straight at the pane; the URL
                // argument is null, so only the description carries the target.
                p.fireHyperlinkUpdate(new HyperlinkEvent(p, HyperlinkEvent.EventType.ACTIVATED, null, "missing.html"));
            });
            // All three must hold in the same check: the tab title, the failure text in the pane,
            // and the Location box all name the missing file.
            waitFor("the failure, titled by its location", () -> web.getTitle().endsWith("missing.html")
                    && pane(web).getText().contains("Cannot show") && locationBox(web).contains("missing.html"));
            // button returns a Component, hence the cast before clicking.
            SwingUtilities.invokeAndWait(() -> ((javax.swing.AbstractButton) button(web, "Back")).doClick());
            waitFor("the page again", () -> "Linking".equals(web.getTitle()) && pane(web).getText().contains("Gone"));
        } finally {
            SwingUtilities.invokeAndWait(web::close);
        }
    }

    private static Component button(Component c, String text) {
        // Requires an exact text match. A button with null text never matches, because
        // text.equals(null) is false.
        if (c instanceof javax.swing.AbstractButton && text.equals(((javax.swing.AbstractButton) c).getText())) return c;
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                Component found = button(child, text);
                if (found != null) return found;
            }
        return null;
    }

    /** The text that the Location box shows. */
    private static String locationBox(Component c) {
        // String.valueOf turns an empty selection into "null", so this returns null only when the
        // tree has no combo box at all.
        if (c instanceof javax.swing.JComboBox) return String.valueOf(((javax.swing.JComboBox<?>) c).getSelectedItem());
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                String found = locationBox(child);
                if (found != null) return found;
            }
        return null;
    }

    /** The web browsers that the desktop shows. */
    private static java.util.List<WebBrowser> pages() {
        java.util.List<WebBrowser> pages = new java.util.ArrayList<WebBrowser>();
        for (com.mathworks.widgets.desk.DTClient c : com.mathworks.mde.desk.MLDesktop.getInstance().getClients())
            if (c.getComponent() instanceof WebBrowser && c.isShowing()) pages.add((WebBrowser) c.getComponent());
        return pages;
    }

    // two pages in the browser's window, the user back in the Command Window: the window's File > Close closes its selected
    // page (the window then titled by the page it shows), then the other one and the window; the next web opens one window, titled,
    // in which the untitled page's tab is its file's name
    @Test(timeout = 180000)
    public void fileCloseClosesThePagesThenTheWindowAndTheNextWebOpensOneTitledWindow() throws Exception {
        assumeFalse("the browser needs a display", GraphicsEnvironment.isHeadless());
        assumeTrue("octave-cli is needed", OctaveEngine.isAvailable());
        System.setProperty("prefs.dir", fTemp.newFolder("desktop").getPath());
        com.mathworks.jmi.DesktopStart.main(new String[0]);
        com.mathworks.mde.desk.MLDesktop desktop = com.mathworks.mde.desk.MLDesktop.getInstance();
        // Polls until both the main frame exists and the engine is ready, since the web commands
        // below go to the engine.
        waitFor("the desktop started", () -> desktop.hasMainFrame() && com.mathworks.jmi.Matlab.isReady());
        File one = fTemp.newFile("one.html");
        File two = fTemp.newFile("two.html");
        // This page has no title element, so the final check expects its file name on the tab and
        // the window.
        File untitled = fTemp.newFile("untitled102.html");
        Files.write(one.toPath(), "<html><head><title>One</title></head><body>one</body></html>".getBytes(StandardCharsets.UTF_8));
        Files.write(two.toPath(), "<html><head><title>Two</title></head><body>two</body></html>".getBytes(StandardCharsets.UTF_8));
        Files.write(untitled.toPath(), "<html><body>no title</body></html>".getBytes(StandardCharsets.UTF_8));
        // the browser's group in a window of its own and closed, as a new desktop has it (this class's other browsers came before the desktop)
        desktop.setGroupDocked(WebBrowserUtils.getWebGroupName(), false);
        SwingUtilities.invokeAndWait(() -> desktop.closeGroup(WebBrowserUtils.getWebGroupName()));
        // Runs the command as if typed into the console; the path is quoted with single quotes.
        OctaveEngine.consoleEval("web('" + one.getPath() + "')");
        // the second page is asked for once the first shows, as a user does
        waitFor("one page", () -> pages().size() == 1 && "One".equals(pages().get(0).getTitle()));
        // The '-new' option makes the second page an addition rather than a replacement, and the
        // wait expects two browsers.
        OctaveEngine.consoleEval("web('" + two.getPath() + "', '-new')");
        waitFor("two pages", () -> pages().size() == 2 && "Two".equals(pages().get(1).getTitle()));
        // Selecting the Command Window moves the user away from the browser, so Close must act on
        // the browser window's own selection.
        SwingUtilities.invokeAndWait(() -> desktop.setClientSelected(desktop.getClient("Command Window"), true));
        com.mathworks.widgets.desk.DTFrame window = desktop.getFrameContainingGroup(WebBrowserUtils.getWebGroupName());
        javax.swing.JMenuItem close = null;
        // Scans every menu of the browser window's menu bar; the loop overwrites close on each
        // match, so the last item labelled Close is the one used.
        for (int i = 0; i < window.getJMenuBar().getMenuCount(); i++)
            for (Component item : window.getJMenuBar().getMenu(i).getMenuComponents())
                if (item instanceof javax.swing.JMenuItem && "Close".equals(((javax.swing.JMenuItem) item).getText())) close = (javax.swing.JMenuItem) item;
        SwingUtilities.invokeAndWait(close::doClick);
        // The first Close removes the selected page Two; the window then takes its title from One,
        // and the Command Window keeps showing.
        waitFor("page Two closed, the window titled by page One, the Command Window stays", () -> pages().size() == 1
                && "One".equals(pages().get(0).getTitle()) && "One".equals(window.getTitle()) && desktop.isClientShowing("Command Window"));
        SwingUtilities.invokeAndWait(close::doClick);
        // The second Close takes the last page, and with it the window itself.
        waitFor("the window went with its last page", () -> pages().isEmpty() && !window.isShowing() && desktop.isClientShowing("Command Window"));

        OctaveEngine.consoleEval("web('" + untitled.getPath() + "')");
        waitFor("one window, titled, with the page's file name on its tab", () -> {
            if (pages().size() != 1) return false;
            WebBrowser page = pages().get(0);
            java.util.List<java.awt.Window> windows = new java.util.ArrayList<java.awt.Window>();
            // Counts showing desktop frames other than the main one; the check expects exactly one
            // of them, and that it contains the page.
            for (java.awt.Window w : java.awt.Window.getWindows())
                if (w.isShowing() && w instanceof com.mathworks.widgets.desk.DTFrame && !((com.mathworks.widgets.desk.DTFrame) w).isMainFrame()) windows.add(w);
            javax.swing.JTabbedPane tabs = (javax.swing.JTabbedPane) SwingUtilities.getAncestorOfClass(javax.swing.JTabbedPane.class, page);
            return windows.size() == 1 && SwingUtilities.isDescendingFrom(page, windows.get(0))
                    && ((javax.swing.JFrame) windows.get(0)).getTitle().endsWith("untitled102.html")
                    && tabs != null && "untitled102.html".equals(tabs.getTitleAt(tabs.indexOfComponent(page)));
        });
    }

    // the browser from main shows a local page; its matlab: link reaches the engine's console
    @Test(timeout = 120000)
    public void mainShowsALocalPageWhoseCommandLinkRunsInTheEngine() throws Exception {
        assumeFalse("the browser needs a display", GraphicsEnvironment.isHeadless());
        assumeTrue("octave-cli is needed", OctaveEngine.isAvailable());
        System.setProperty("prefs.dir", fTemp.newFolder("prefs").getPath());
        for (String p : new String[] { "http", "https" }) {
            System.setProperty(p + ".proxyHost", "localhost");
            System.setProperty(p + ".proxyPort", "9");
            // An empty nonProxyHosts exempts no host, so every http and https request goes to the
            // proxy.
            System.setProperty(p + ".nonProxyHosts", "");
        }
        // web sites open inside the tool rather than in the system's browser
        HTMLPrefs.setSystemBrowserForExternalSites(false);
        File page = fTemp.newFile("local.html");
        Files.write(page.toPath(), ("<html><head><title>Local</title></head><body>A local page "
                + "<a href=\"matlab:disp(6*7)\">answer</a></body></html>").getBytes(StandardCharsets.UTF_8));
        // StringBuffer is synchronized, so the console listener can append from another thread
        // while this thread reads the text.
        StringBuffer console = new StringBuffer();
        // The isError flag is ignored, so normal and error output are gathered together.
        OctaveEngine.ConsoleListener listener = (text, isError) -> console.append(text);
        OctaveEngine.addConsoleListener(listener);
        WebBrowser web = null;
        try {
            WebBrowser.main(new String[0]);
            // main does not return the browser, so the test fetches it as the active one.
            web = WebBrowser.getActiveBrowser();
            assertNotNull(web);
            web.setCurrentLocation(page.getAbsolutePath());
            // The lambdas below need a variable that is not reassigned; web changes from null to
            // the browser.
            WebBrowser shown = web;
            waitFor("local page shown", () -> shown.getCurrentLocation().endsWith("local.html")
                    && shown.getHtmlText() != null && shown.getHtmlText().contains("A local page"));
            waitFor("the page's title names the tab", () -> "Local".equals(shown.getTitle()));

            SwingUtilities.invokeAndWait(() -> {
                JEditorPane p = pane(shown);
                p.fireHyperlinkUpdate(new HyperlinkEvent(p, HyperlinkEvent.EventType.ACTIVATED, null, "matlab:disp(6*7)"));
            });
            // Waits on the test thread rather than through waitFor, because the console text is
            // not Swing state; the limit is 30 s.
            long end = System.currentTimeMillis() + 30000;
            while (!console.toString().contains("42") && System.currentTimeMillis() < end) Thread.sleep(100);
            // On failure the message shows everything the console received, in place of 42.
            assertTrue(console.toString(), console.toString().contains("42"));
        } finally {
            OctaveEngine.removeConsoleListener(listener);
            // The proxy properties are cleared in finally so later tests in this JVM do not send
            // requests through the closed port.
            for (String p : new String[] { "http", "https" }) {
                System.clearProperty(p + ".proxyHost");
                System.clearProperty(p + ".proxyPort");
                System.clearProperty(p + ".nonProxyHosts");
            }
            if (web != null) {
                WebBrowser closing = web;
                SwingUtilities.invokeAndWait(closing::close);
            }
        }
    }
}
