/*
 * Runs help and web commands against one live desktop and engine, started once for the class, with
 * a small toolbox on the path that holds help pages, a function, a topic map and an examples list.
 * Each test sends a command through the engine, or calls a help service, and then uses within to
 * poll the Swing tree on the event thread until the expected page text, tab title or console
 * output appears. The recursive finders walk components depth first by type, name or button text.
 * The tests share the desktop's tabs and browsers, so tab counts are checked against what is open
 * before each test's own commands.
 */
package com.mathworks.mde.help;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;
import static org.junit.Assume.assumeTrue;

import com.mathworks.jmi.DesktopStart;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.OctaveEngine;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.webbrowser.WebBrowser;
import com.mathworks.mlservices.MLExecuteServices;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import javax.swing.SwingUtilities;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The help and web pages that the engine's doc, helpview and web and the doc search field open in the running desktop. */
public class HelpCommandsTest {

    /**
     * A ClassRule keeps the folder for every test of the class, matching the single desktop
     * started in the BeforeClass method.
     */
    @ClassRule
    public static TemporaryFolder sTemp = new TemporaryFolder();
    /**
     * The toolbox folder is written once and put on the path before any test; several tests add
     * pages to its html folder and then open them with doc NAME.
     */
    private static File sToolbox;

    /**
     * Creates parent folders and writes the text as UTF-8, replacing any existing file.
     */
    private static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Evaluates the condition on the event thread every 200 ms until it is true or ms milliseconds
     * pass, and returns the last result. An exception from the condition, such as a null active
     * tab before any tab opens, counts as false, so callers can chain lookups without null checks.
     */
    private static boolean within(long ms, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + ms;
        boolean[] ok = new boolean[1];
        do {
            SwingUtilities.invokeAndWait(() -> {
                try { ok[0] = Boolean.TRUE.equals(condition.call()); } catch (Exception e) { ok[0] = false; }
            });
            // Sleeps only after a miss, so a condition that is true at once returns with no delay.
            if (!ok[0]) Thread.sleep(200);
        } while (!ok[0] && System.currentTimeMillis() < end);
        return ok[0];
    }

    /**
     * Searches every window for one help browser tab whose page holds all the texts, retrying for
     * up to 30 seconds.
     */
    private static boolean helpBrowserShows(String... text) throws Exception {
        return within(30_000, () -> {
            for (java.awt.Window w : java.awt.Window.getWindows()) if (shows(w, text)) return true;
            return false;
        });
    }

    /** Whether a help browser tab in the component shows the text in its page. */
    private static boolean shows(java.awt.Component c, String... text) {
        // The search stops descending at each JsHelpBrowserClient and checks the page inside it,
        // so all the texts must be found within a single tab; any other container is searched
        // through its children.
        return c instanceof JsHelpBrowserClient ? pageShows(c, text) : c instanceof java.awt.Container
                && java.util.Arrays.stream(((java.awt.Container) c).getComponents()).anyMatch(child -> shows(child, text));
    }

    /**
     * True when some editor pane under the component holds every text in its document. A component
     * that is neither a pane nor a container gives false, and a BadLocationException counts as no
     * match.
     */
    private static boolean pageShows(java.awt.Component c, String... text) {
        if (c instanceof javax.swing.JEditorPane) {
            javax.swing.text.Document d = ((javax.swing.JEditorPane) c).getDocument();
            try {
                String page = d.getText(0, d.getLength());
                return java.util.Arrays.stream(text).allMatch(page::contains);
            } catch (javax.swing.text.BadLocationException e) {
                return false;
            }
        }
        return c instanceof java.awt.Container
                && java.util.Arrays.stream(((java.awt.Container) c).getComponents()).anyMatch(child -> pageShows(child, text));
    }

    /**
     * Runs once before all tests: it skips the whole class when there is no display or no engine,
     * writes the toolbox, starts the desktop and waits for the path, so every test starts with the
     * toolbox reachable.
     */
    @BeforeClass
    public static void startWithAToolboxOnThePath() throws Exception {
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        assumeTrue("octave-cli is needed", OctaveEngine.isAvailable());
        System.setProperty("prefs.dir", sTemp.newFolder("prefs").getPath());
        sToolbox = sTemp.newFolder("tb");
        // The product name written here, Tiny Toolbox, is the name the doc test looks for on the
        // documentation's first page.
        write(new File(sToolbox, "info.xml"), "<productinfo><name>Tiny Toolbox</name><type>toolbox</type><help_location>html</help_location></productinfo>");
        write(new File(sToolbox, "html/helptoc.xml"), "<toc version=\"2.0\"><tocitem target=\"tiny_landing.html\">Tiny Toolbox</tocitem></toc>");
        write(new File(sToolbox, "html/tiny_landing.html"), "<html><body><h1>Tiny Toolbox</h1><p>A toolbox of one function.</p></body></html>");
        write(new File(sToolbox, "html/tinyfun.html"), "<html><body><h1>tinyfun</h1><p>tinyfun doubles its argument.</p></body></html>");
        write(new File(sToolbox, "tinyfun.m"), "function y = tinyfun(x)\n% TINYFUN doubles x\ny = 2*x;\n");
        // tiny.map pairs each topic with a path relative to the toolbox, separated by one or more
        // spaces: tiny_home with html/tiny_landing.html and tiny_fun with html/tinyfun.html. The
        // helpview test asks for both topics.
        write(new File(sToolbox, "tiny.map"), "% topics\ntiny_home  html/tiny_landing.html\ntiny_fun html/tinyfun.html\n");
        // Two examples are listed, and only the first has a label, Doubling a vector, which the
        // examples test looks for.
        write(new File(sToolbox, "html/demos.xml"), "<demos><name>Tiny Toolbox</name><type>toolbox</type>"
                + "<demoitem><label>Doubling a vector</label><file>tiny_landing.html</file></demoitem>"
                + "<demoitem><file>tinyfun.html</file></demoitem></demos>");
        DesktopStart.main(new String[0]);
        // Here a start that takes longer than 120 seconds fails the class setup.
        assertTrue("the main frame opens", within(120_000, () -> MLDesktop.getInstanceNoCreate() != null
                && MLDesktop.getInstanceNoCreate().hasMainFrame() && Matlab.isReady()));
        MLExecuteServices.executeCommand("addpath('" + sToolbox + "')");
        // the command runs when the Command Window takes it: the tests' direct calls wait for it
        assertTrue("the toolbox is on the path", within(60_000, () -> java.util.Arrays.asList(com.mathworks.jmi.MatlabPath.getPath()).contains(sToolbox.getPath())));
    }

    // doc opens the help browser at the documentation's first page, which lists the toolbox; doc NAME shows its page (the engine's help text where it has none)
    @Test(timeout = 120_000)
    public void docShowsTheDocumentationAndAFunctionsPage() throws Exception {
        // doc with no argument opens the first page, and the check needs both texts in one tab.
        MLExecuteServices.executeCommand("doc");
        assertTrue("the first page lists the toolbox", helpBrowserShows("Documentation", "Tiny Toolbox"));
        MLExecuteServices.executeCommand("doc tinyfun");
        assertTrue("the function's page", helpBrowserShows("tinyfun doubles its argument"));
        // For magic only the tab title is checked, polled for up to 30 seconds; a null active tab
        // counts as not yet.
        MLExecuteServices.executeCommand("doc magic");
        assertTrue("the engine's help text, titled by the function", within(30_000, () -> "magic".equals(JsHelpBrowserActiveTab.getActiveHelpBrowserTab().getClientTitle())));
    }

    // a word typed in the desktop's doc search field lists the toolbox's page that holds it; a word in no page, none
    @Test(timeout = 120_000)
    public void theDocSearchFieldListsThePagesThatHoldAWord() throws Exception {
        MLExecuteServices.executeCommand("doc");
        // Searching waits until the helpsearch-v3 folder appears in the toolbox's html folder, for
        // up to 60 seconds after doc is run.
        assertTrue("the toolbox's search index is built", within(60_000, () -> new File(sToolbox, "html/helpsearch-v3").isDirectory()));
        search("doubles");
        assertTrue("the page is found", helpBrowserShows("Search results for doubles", "tinyfun"));
        // A word that none of the written pages contains, so the results must say that no pages
        // were found.
        search("qwxyzzy");
        assertTrue("no page is found", helpBrowserShows("Search results for qwxyzzy", "No pages found"));
    }

    /**
     * Types the word into the main frame's component named SearchField and fires its action, as
     * pressing Enter does; if the lambda throws, invokeAndWait rethrows it wrapped.
     */
    private static void search(String word) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            javax.swing.JTextField field = (javax.swing.JTextField) named(MLDesktop.getInstanceNoCreate().getMainFrame(), "SearchField");
            field.setText(word);
            field.postActionEvent();
        });
    }

    /**
     * Depth-first search for the first component whose getName equals name, or null; a component
     * with no name never matches.
     */
    private static java.awt.Component named(java.awt.Component c, String name) {
        if (name.equals(c.getName())) return c;
        if (c instanceof java.awt.Container)
            for (java.awt.Component child : ((java.awt.Container) c).getComponents()) {
                java.awt.Component found = named(child, name);
                if (found != null) return found;
            }
        return null;
    }

    // the examples (as the desktop's Examples action asks for them) list the toolbox's examples
    @Test(timeout = 120_000)
    public void examplesListTheToolboxsExamples() throws Exception {
        // Called from the test thread as a Java call, not sent through the engine like the other
        // tests' commands.
        com.mathworks.mlservices.MLHelpServices.showDemos();
        assertTrue("the examples page", helpBrowserShows("Examples", "Doubling a vector"));
    }

    // helpview shows the page of a topic of a map file; so does the help service's displayTopic (a Help button)
    @Test(timeout = 120_000)
    public void helpviewShowsTheTopicsPage() throws Exception {
        // The map file is passed as an absolute path built from the toolbox folder; tiny_home maps
        // to the landing page, whose text is checked.
        MLExecuteServices.executeCommand("helpview('" + new File(sToolbox, "tiny.map") + "', 'tiny_home')");
        assertTrue("the topic's page", helpBrowserShows("A toolbox of one function"));
        // The same map path and the topic tiny_fun are given straight to the help service.
        com.mathworks.mlservices.MLHelpServices.displayTopic(new File(sToolbox, "tiny.map").getPath(), "tiny_fun");
        assertTrue("the other topic's page", helpBrowserShows("tinyfun doubles its argument"));
    }

    // web -browser without a system browser says so plainly in the Command Window, in an error that try catches
    @Test(timeout = 120_000)
    public void webBrowserWithoutASystemBrowserSaysSo() throws Exception {
        // Skipped where java.awt.Desktop can browse, since the test needs the case where no system
        // browser is there.
        assumeFalse("a system browser is there", java.awt.Desktop.isDesktopSupported()
                && java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.BROWSE));
        // The engine's try/catch turns the error into printed text, so the Command Window must
        // show caught: followed by the error's message.
        MLExecuteServices.executeCommand("try, web('https://example.org/', '-browser'), catch err, disp(['caught: ' err.message]), end");
        assertTrue("the message", within(30_000, () -> com.mathworks.mde.cmdwin.XCmdWndView.getInstance().getText()
                .contains("caught: web: no system web browser is available to open https://example.org/")));
    }

    // without a system browser, an outside address that web is given shows in the desktop's browser (here a failure page, its
    // request going to a closed local port) rather than a Java exception
    @Test(timeout = 120_000)
    public void webOfAnOutsideAddressWithoutASystemBrowserShowsInTheDesktopsBrowser() throws Exception {
        assumeFalse("a system browser is there", java.awt.Desktop.isDesktopSupported()
                && java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.BROWSE));
        // Both protocols' proxies point at localhost port 9, and an empty nonProxyHosts exempts no
        // host, so the outside request fails locally without reaching the network.
        for (String p : new String[] { "http", "https" }) {
            System.setProperty(p + ".proxyHost", "localhost");
            System.setProperty(p + ".proxyPort", "9");
            System.setProperty(p + ".nonProxyHosts", "");
        }
        // The finally block clears these JVM-wide properties, so later tests in the same JVM don't
        // inherit the proxy.
        try {
            MLExecuteServices.executeCommand("web('http://example.org/outside.html')");
            assertTrue("the failure page", within(30_000, () -> WebBrowser.getActiveBrowser() != null
                    && String.valueOf(WebBrowser.getActiveBrowser().getHtmlText()).contains("Cannot show http://example.org/outside.html")));
            // Checked once, after the failure page shows, against the whole Command Window text.
            assertFalse(com.mathworks.mde.cmdwin.XCmdWndView.getInstance().getText().contains("Java exception"));
        } finally {
            for (String p : new String[] { "http", "https" }) {
                System.clearProperty(p + ".proxyHost");
                System.clearProperty(p + ".proxyPort");
                System.clearProperty(p + ".nonProxyHosts");
            }
        }
    }

    // web shows a local page in the desktop's web browser, and the next page in the same one
    @Test(timeout = 120_000)
    public void webShowsPagesInTheDesktopsBrowser() throws Exception {
        write(new File(sToolbox, "p1.html"), "<html><body>Page one</body></html>");
        write(new File(sToolbox, "p2.html"), "<html><body>Page two</body></html>");
        MLExecuteServices.executeCommand("web('" + new File(sToolbox, "p1.html") + "')");
        assertTrue("the first page", within(30_000, () -> WebBrowser.getActiveBrowser() != null
                && String.valueOf(WebBrowser.getActiveBrowser().getHtmlText()).contains("Page one")));
        // The browser is held so that the second check reads this one; assertSame then confirms
        // that no other browser became the active one.
        WebBrowser first = WebBrowser.getActiveBrowser();
        MLExecuteServices.executeCommand("web('" + new File(sToolbox, "p2.html") + "')");
        assertTrue("the second page", within(30_000, () -> String.valueOf(first.getHtmlText()).contains("Page two")));
        assertSame(first, WebBrowser.getActiveBrowser());
    }

    // doc NAME for a page already open shows that tab again (no second tab), and the tab is titled by its page
    @Test(timeout = 120_000)
    public void docOfAnOpenPageGivesOneTabTitledByThePage() throws Exception {
        // The title element is what the tab's title is expected to equal.
        write(new File(sToolbox, "html/twice.html"), "<html><head><title>Twice page</title></head><body>Shown twice.</body></html>");
        MLExecuteServices.executeCommand("doc twice");
        assertTrue("the page's title names the tab", within(30_000, () -> "Twice page".equals(JsHelpBrowserActiveTab.getActiveHelpBrowserTab().getClientTitle())));
        // Counted after the first doc twice, so the bound below is measured from what earlier
        // tests left open.
        int tabs = JsHelpBrowserActiveTab.getNumberHelpBrowserTabs();
        MLExecuteServices.executeCommand("doc tinyfun");
        assertTrue(helpBrowserShows("tinyfun doubles its argument"));
        MLExecuteServices.executeCommand("doc twice");
        assertTrue("the tab shows the page again", within(30_000, () -> "Twice page".equals(JsHelpBrowserActiveTab.getActiveHelpBrowserTab().getClientTitle())));
        // The limit tabs + 1 allows one tab for tinyfun's page, so the second doc twice may open
        // no tab of its own.
        assertTrue(JsHelpBrowserActiveTab.getNumberHelpBrowserTabs() + " tabs", JsHelpBrowserActiveTab.getNumberHelpBrowserTabs() <= tabs + 1);
    }

    // a relative link in a help page opens its page in the same tab; the tab's Back button shows the first page again
    @Test(timeout = 120_000)
    public void aLinkOpensItsPageAndBackShowsTheFirstAgain() throws Exception {
        // linking.html holds one relative link, which clickTheLink resolves against the page's
        // base URL.
        write(new File(sToolbox, "html/linking.html"), "<html><head><title>Linking page</title></head><body><a href=\"linked.html\">Next</a></body></html>");
        write(new File(sToolbox, "html/linked.html"), "<html><head><title>Linked page</title></head><body>The linked page.</body></html>");
        MLExecuteServices.executeCommand("doc linking");
        assertTrue(within(30_000, () -> "Linking page".equals(JsHelpBrowserActiveTab.getActiveHelpBrowserTab().getClientTitle())));
        // The tab is held so that later checks follow this tab even if another one becomes active.
        JsHelpBrowserClient tab = JsHelpBrowserActiveTab.getActiveHelpBrowserTab();
        SwingUtilities.invokeAndWait(() -> clickTheLink(tab));
        assertTrue("the linked page", within(30_000, () -> "Linked page".equals(tab.getClientTitle()) && pageShows(tab, "The linked page.")));
        // Back is found by its text under the tab's parent's parent.
        javax.swing.AbstractButton back = (javax.swing.AbstractButton) button(tab.getParent().getParent(), "Back");
        // Back is clicked only once it reports that it is enabled, waiting up to 30 seconds.
        assertTrue("Back can be pressed", within(30_000, back::isEnabled));
        SwingUtilities.invokeAndWait(back::doClick);
        assertTrue("the first page again", within(30_000, () -> "Linking page".equals(tab.getClientTitle()) && pageShows(tab, "Next")));
    }

    // a broken relative link in a help page says that its page can't be shown, titled by that page; Back shows the first page again
    @Test(timeout = 120_000)
    public void aBrokenLinkSaysSoAndBackShowsTheFirstPageAgain() throws Exception {
        // nowhere.html is never written, so the link points at a missing file.
        write(new File(sToolbox, "html/broken.html"), "<html><head><title>Broken link page</title></head><body><a href=\"nowhere.html\">Nowhere</a></body></html>");
        MLExecuteServices.executeCommand("doc broken");
        assertTrue(within(30_000, () -> "Broken link page".equals(JsHelpBrowserActiveTab.getActiveHelpBrowserTab().getClientTitle())));
        JsHelpBrowserClient tab = JsHelpBrowserActiveTab.getActiveHelpBrowserTab();
        SwingUtilities.invokeAndWait(() -> clickTheLink(tab));
        // String.valueOf turns a null title into the text null, so endsWith can't throw. The title
        // must end with the missing file's name, and the page must hold both Cannot show and that
        // name.
        assertTrue("the failure, titled by the page", within(30_000, () -> String.valueOf(tab.getClientTitle()).endsWith("nowhere.html")
                && pageShows(tab, "Cannot show", "nowhere.html")));
        javax.swing.AbstractButton back = (javax.swing.AbstractButton) button(tab.getParent().getParent(), "Back");
        assertTrue("Back can be pressed", within(30_000, back::isEnabled));
        SwingUtilities.invokeAndWait(back::doClick);
        assertTrue("the first page again", within(30_000, () -> "Broken link page".equals(tab.getClientTitle()) && pageShows(tab, "Nowhere")));
    }

    // a matlab: link in a help page runs its command in the engine, once the security question, whose window shows its Yes button, is answered Yes
    @Test(timeout = 120_000)
    public void aMatlabLinkInAHelpPageRunsItsCommand() throws Exception {
        // The link runs disp(6*7) in the engine, and its output of 42 shows that the command ran.
        write(new File(sToolbox, "html/runner.html"), "<html><head><title>Runner page</title></head><body><a href=\"matlab:disp(6*7)\">Run</a></body></html>");
        MLExecuteServices.executeCommand("doc runner");
        assertTrue(within(30_000, () -> "Runner page".equals(JsHelpBrowserActiveTab.getActiveHelpBrowserTab().getClientTitle())));
        JsHelpBrowserClient tab = JsHelpBrowserActiveTab.getActiveHelpBrowserTab();
        // A synchronized buffer, since the listener and the polling reader need not run on the
        // same thread.
        StringBuffer console = new StringBuffer();
        // The listener collects both normal and error text, and the finally block removes it so it
        // does not outlive the test.
        OctaveEngine.ConsoleListener listener = (text, isError) -> console.append(text);
        OctaveEngine.addConsoleListener(listener);
        try {
            SwingUtilities.invokeAndWait(() -> {
                javax.swing.JEditorPane pane = editorPane(tab);
                // Fired with no URL and only the description, since java.net.URL throws
                // MalformedURLException for a matlab: address, having no handler for that
                // protocol.
                pane.fireHyperlinkUpdate(new javax.swing.event.HyperlinkEvent(pane, javax.swing.event.HyperlinkEvent.EventType.ACTIVATED, null, "matlab:disp(6*7)"));
            });
            // The dialog is recognized as a showing JDialog titled Security Warning.
            assertTrue("the security question", within(30_000, () -> java.util.Arrays.stream(java.awt.Window.getWindows())
                    .anyMatch(w -> w.isShowing() && w instanceof javax.swing.JDialog && "Security Warning".equals(((javax.swing.JDialog) w).getTitle()))));
            // Records each Yes button that lies partly outside its window, so the assertion can
            // report the rectangles.
            java.util.List<String> yesOutside = new java.util.ArrayList<>();
            SwingUtilities.invokeAndWait(() -> {
                for (java.awt.Window w : java.awt.Window.getWindows())
                    if (w.isShowing() && w instanceof javax.swing.JDialog && "Security Warning".equals(((javax.swing.JDialog) w).getTitle())) {
                        java.awt.Component yes = button(w, "Yes");
                        // Maps the button's bounds from its parent's coordinates into the window's
                        // and compares them with a rectangle of the window's size at 0,0; for
                        // example, a button at x 380 with width 80 in a window 400 wide is
                        // recorded.
                        java.awt.Rectangle r = SwingUtilities.convertRectangle(yes.getParent(), yes.getBounds(), w);
                        if (!new java.awt.Rectangle(w.getSize()).contains(r)) yesOutside.add(r + " outside " + w.getSize());
                        ((javax.swing.AbstractButton) yes).doClick();
                    }
            });
            assertTrue("the Yes button shows in the window: " + yesOutside, yesOutside.isEmpty());
            // Waits for 42, the value of 6*7, in the engine's console output.
            assertTrue(console.toString(), within(30_000, () -> console.toString().contains("42")));
            // The page must still show its Run link after the command runs.
            assertTrue("the page stays", pageShows(tab, "Run"));
        } finally {
            OctaveEngine.removeConsoleListener(listener);
        }
    }

    // helpview of a topic whose documentation is not installed says so in a tab titled so; asked again, that tab shows it
    @Test(timeout = 120_000)
    public void helpviewOfAnUninstalledTopicGivesOneTitledTab() throws Exception {
        // The map path points into a folder that is never created, so the topic has no
        // documentation.
        String helpview = "helpview('" + new File(sTemp.getRoot(), "absent/doc.map") + "', 'absent_topic')";
        MLExecuteServices.executeCommand(helpview);
        assertTrue("titled", within(30_000, () -> "absent_topic: documentation not installed".equals(JsHelpBrowserActiveTab.getActiveHelpBrowserTab().getClientTitle())));
        assertTrue(helpBrowserShows("The documentation of the topic absent_topic is not installed"));
        // Counted after the first tab opens; asking again must leave the count unchanged.
        int tabs = JsHelpBrowserActiveTab.getNumberHelpBrowserTabs();
        StringBuffer console = new StringBuffer();
        OctaveEngine.ConsoleListener listener = (text, isError) -> console.append(text);
        OctaveEngine.addConsoleListener(listener);
        try {
            // disp runs after helpview in the same command, so its text in the console shows that
            // the second helpview call has finished in the engine.
            MLExecuteServices.executeCommand(helpview + "; disp('asked again')");
            assertTrue(within(30_000, () -> console.toString().contains("asked again")));
        } finally {
            OctaveEngine.removeConsoleListener(listener);
        }
        // A fixed two-second pause and an empty event-thread task let any tab opened by the second
        // call appear before the tabs are counted.
        Thread.sleep(2000);
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(JsHelpBrowserActiveTab.getNumberHelpBrowserTabs() + " tabs", JsHelpBrowserActiveTab.getNumberHelpBrowserTabs() == tabs);
    }

    /**
     * Depth-first search for the first editor pane under the component, or null.
     */
    private static javax.swing.JEditorPane editorPane(java.awt.Component c) {
        if (c instanceof javax.swing.JEditorPane) return (javax.swing.JEditorPane) c;
        if (c instanceof java.awt.Container)
            for (java.awt.Component child : ((java.awt.Container) c).getComponents()) {
                javax.swing.JEditorPane found = editorPane(child);
                if (found != null) return found;
            }
        return null;
    }

    /** Clicks the first link of the page the component shows, as the mouse does. */
    private static void clickTheLink(java.awt.Component c) {
        // Takes the first A element from the HTML document's iterator and builds the event as a
        // click does: the href resolved against the document's base, the raw href as the
        // description, and the link's character element as the source. The recursion does not stop
        // after a match, so every pane under the component gets its first link clicked.
        if (c instanceof javax.swing.JEditorPane) {
            javax.swing.JEditorPane pane = (javax.swing.JEditorPane) c;
            // The cast requires the pane to hold an HTMLDocument.
            javax.swing.text.html.HTMLDocument d = (javax.swing.text.html.HTMLDocument) pane.getDocument();
            javax.swing.text.html.HTMLDocument.Iterator a = d.getIterator(javax.swing.text.html.HTML.Tag.A);
            String href = (String) a.getAttributes().getAttribute(javax.swing.text.html.HTML.Attribute.HREF);
            try {
                pane.fireHyperlinkUpdate(new javax.swing.event.HyperlinkEvent(pane, javax.swing.event.HyperlinkEvent.EventType.ACTIVATED,
                        new java.net.URL(d.getBase(), href), href, d.getCharacterElement(a.getStartOffset())));
            } catch (java.net.MalformedURLException e) {
                // A malformed href becomes an AssertionError, which invokeAndWait rethrows wrapped
                // in an InvocationTargetException.
                throw new AssertionError(e);
            }
        } else if (c instanceof java.awt.Container) {
            for (java.awt.Component child : ((java.awt.Container) c).getComponents()) clickTheLink(child);
        }
    }

    /**
     * Depth-first search for the first button whose text equals text, or null.
     */
    private static java.awt.Component button(java.awt.Component c, String text) {
        if (c instanceof javax.swing.AbstractButton && text.equals(((javax.swing.AbstractButton) c).getText())) return c;
        if (c instanceof java.awt.Container)
            for (java.awt.Component child : ((java.awt.Container) c).getComponents()) {
                java.awt.Component found = button(child, text);
                if (found != null) return found;
            }
        return null;
    }
}
