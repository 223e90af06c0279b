/*
 * Drives the crawler diagnostics window end to end. It writes a two-page toolbox into a temporary
 * folder, starts the desktop, puts the toolbox on the engine's path and opens the tool through the
 * engine's jmi_post command. The helpers find components by type and test, read the editor pane's
 * text and click its links. Each wait polls on the event thread under a deadline, because the
 * desktop and engine act asynchronously. The steps must run in order: desktop ready, path set,
 * custom toolbox listed, tool open, then Go, then the report's links.
 */
package com.mathworks.mde.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;
import static org.junit.Assume.assumeTrue;

import com.mathworks.jmi.DesktopStart;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.OctaveEngine;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLExecuteServices;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The documentation crawler diagnostics window. */
public class DocCrawlerDebugToolTest {

    /**
     * Gives each run its own folder, deleted after it, for the preferences directory and the
     * toolbox files.
     */
    @Rule
    public TemporaryFolder fTemp = new TemporaryFolder();

    /**
     * Creates missing parent folders first, so nested paths such as html/helptoc.xml are written
     * in one call; the text is stored as UTF-8 and replaces any file already there.
     */
    private static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Depth-first search, parent before children, that returns the first component of the type
     * that passes the test, or null if none does; it reads the live component tree, so the callers
     * run it on the event thread.
     */
    private static <T> T find(Component c, Class<T> type, java.util.function.Predicate<T> test) {
        if (type.isInstance(c) && test.test(type.cast(c))) return type.cast(c);
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type, test);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Returns the plain text of the first editor pane's document model, or an empty string when
     * there is no pane, so the callers' contains checks fail instead of throwing.
     */
    private static String page(Component tool) {
        JEditorPane pane = find(tool, JEditorPane.class, p -> true);
        try {
            return pane == null ? "" : pane.getDocument().getText(0, pane.getDocument().getLength());
        } catch (javax.swing.text.BadLocationException e) {
            return "";
        }
    }

    /** Clicks a link of the tool's page and waits for the page to show the text. */
    private static void follow(Component tool, String href, String text) throws Exception {
        // The event is built with a null URL and the href as its description, so only the
        // description string, such as parse:tinyfun.html, names the target.
        SwingUtilities.invokeAndWait(() -> {
            JEditorPane pane = find(tool, JEditorPane.class, p -> true);
            pane.fireHyperlinkUpdate(new javax.swing.event.HyperlinkEvent(pane, javax.swing.event.HyperlinkEvent.EventType.ACTIVATED, null, href));
        });
        // A one-element array lets the lambda run on the event thread hand the page text back to
        // this thread.
        String[] shown = new String[1];
        // Polls every 200 ms for up to 60 seconds, always sleeping once before the first read; on
        // timeout the assertion reports the last page text it saw.
        long end = System.currentTimeMillis() + 60_000;
        do {
            Thread.sleep(200);
            SwingUtilities.invokeAndWait(() -> shown[0] = page(tool));
        } while (!shown[0].contains(text) && System.currentTimeMillis() < end);
        assertTrue(shown[0], shown[0].contains(text));
    }

    // invoke opens the crawler tool in the desktop; it lists the installed toolbox's documentation, a crawl of it reports its pages, and the report's links parse and crawl to a page
    @Test(timeout = 240_000)
    public void invokeOpensTheCrawlerToolThatCrawlsAnInstalledProduct() throws Exception {
        // These assumptions skip the test, rather than fail it, where there is no display or no
        // engine program.
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        assumeTrue("octave-cli is needed", OctaveEngine.isAvailable());
        // The property is set before the desktop is started below, naming the temporary folder as
        // the preferences directory.
        System.setProperty("prefs.dir", fTemp.newFolder("prefs").getPath());
        File toolbox = fTemp.newFolder("tb");
        // The table of contents targets the landing page, and the landing page links to
        // tinyfun.html, so the crawl's two pages match the expected Indexed 2 documents line.
        write(new File(toolbox, "info.xml"), "<productinfo><name>Tiny</name><type>toolbox</type><help_location>html</help_location></productinfo>");
        write(new File(toolbox, "html/helptoc.xml"), "<toc version=\"2.0\"><tocitem target=\"tiny_landing.html\">Tiny Toolbox</tocitem></toc>");
        write(new File(toolbox, "html/tiny_landing.html"), "<html><body><h1>Tiny Toolbox</h1><p>A toolbox of one function: <a href=\"tinyfun.html\">tinyfun</a>.</p></body></html>");
        write(new File(toolbox, "html/tinyfun.html"), "<html><body><h1>tinyfun</h1><p>tinyfun doubles its argument.</p></body></html>");
        DesktopStart.main(new String[0]);
        // Waits up to 120 seconds for the main frame and the engine. The loop does not fail on
        // timeout, so a slow start shows up later as a missing tool.
        long end = System.currentTimeMillis() + 120_000;
        while (!(MLDesktop.getInstanceNoCreate() != null && MLDesktop.getInstanceNoCreate().hasMainFrame() && Matlab.isReady())
                && System.currentTimeMillis() < end) Thread.sleep(200);
        // The command reaches the engine asynchronously. The next two loops wait first for the
        // path to hold the folder and then for the local documentation set to list a custom
        // toolbox, and they share one 60 second deadline.
        MLExecuteServices.executeCommand("addpath('" + toolbox + "')");
        end = System.currentTimeMillis() + 60_000;
        while (!java.util.Arrays.asList(com.mathworks.jmi.MatlabPath.getPath()).contains(toolbox.getPath()) && System.currentTimeMillis() < end) Thread.sleep(200);
        while (com.mathworks.mlwidgets.help.DocCenterDocConfig.getLocalConfig().getDocumentationSet().getAllCustomToolboxes().isEmpty()
                && System.currentTimeMillis() < end) Thread.sleep(200);
        MLExecuteServices.executeCommand("jmi_post('com.mathworks.mde.help.DocCrawlerDebugTool', 'invoke')");
        // Polled on the event thread every 100 ms for up to 60 seconds, until the desktop has a
        // client named Documentation Crawler Tool.
        Component[] tool = new Component[1];
        end = System.currentTimeMillis() + 60_000;
        while (tool[0] == null && System.currentTimeMillis() < end) {
            SwingUtilities.invokeAndWait(() -> tool[0] = MLDesktop.getInstance().getClient("Documentation Crawler Tool"));
            Thread.sleep(100);
        }
        assertTrue(tool[0] instanceof DocCrawlerDebugTool);
        // A generic array can't be created, so a raw JComboBox array is used and the unchecked
        // warning is suppressed.
        @SuppressWarnings("unchecked")
        JComboBox<Object>[] products = new JComboBox[1];
        // The product list is taken to be the first combo box, depth first, that is not empty and
        // whose first item is a String.
        SwingUtilities.invokeAndWait(() -> products[0] = find(tool[0], JComboBox.class, c -> c.getItemCount() > 0 && c.getItemAt(0) instanceof String));
        assertTrue("the product list holds the toolbox", products[0] != null);
        // The expected entry matches the table of contents item's text, Tiny Toolbox, while
        // info.xml names the product Tiny.
        SwingUtilities.invokeAndWait(() -> assertEquals("Tiny Toolbox", products[0].getItemAt(0)));
        // The click runs on the event thread and the report is polled for afterwards, with the
        // same 200 ms step and 60 second deadline as follow.
        SwingUtilities.invokeAndWait(() -> find(tool[0], AbstractButton.class, b -> "Go".equals(b.getText())).doClick());
        String[] shown = new String[1];
        end = System.currentTimeMillis() + 60_000;
        do {
            Thread.sleep(200);
            SwingUtilities.invokeAndWait(() -> shown[0] = page(tool[0]));
        } while (!shown[0].contains("Indexed 2 documents") && System.currentTimeMillis() < end);
        // Two pages were written, two were indexed and none were omitted, and tinyfun.html is
        // named in the report.
        assertTrue(shown[0], shown[0].contains("Crawler Report: Tiny Toolbox") && shown[0].contains("Indexed 2 documents")
                && shown[0].contains("tinyfun.html") && shown[0].contains("Omitted 0 documents"));
        // the report's links: Parse shows what the indexer makes of the page, Crawl To also the pages that link to it
        follow(tool[0], "parse:tinyfun.html", "Parse Report: tinyfun.html");
        assertTrue(page(tool[0]), page(tool[0]).contains("tinyfun doubles its argument."));
        // One linking page is expected, the landing page, which holds the only link to
        // tinyfun.html; the next check also wants the parse report on the same page.
        follow(tool[0], "crawlTo:tinyfun.html", "Linked from 1 pages");
        assertTrue(page(tool[0]), page(tool[0]).contains("tiny_landing.html") && page(tool[0]).contains("Parse Report: tinyfun.html"));
        // Both steps run on the event thread one after the other, so the second check expects
        // closeClient to have removed the client with no wait in between.
        SwingUtilities.invokeAndWait(() -> MLDesktop.getInstance().closeClient(tool[0]));
        SwingUtilities.invokeAndWait(() -> assertTrue(!MLDesktop.getInstance().hasClient(tool[0])));
    }
}
