/*
 * Opens the Function Browser from the Command Window through the editor kit's action and reads
 * what it shows by walking its component tree. A class-wide frame holds the Command Window so the
 * browser has a shown window to open from, and it is built only when a display and octave-cli are
 * present. Each test types a word at the prompt, selects it, fires the action, and then polls on
 * the event thread until the browser reports its search complete. The last test checks, without
 * any window, how a help page's file address is rewritten.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.jmi.OctaveEngine;
import com.mathworks.mde.functionbrowser.FunctionBrowser;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.swing.JFrame;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Function Browser opened from the Command Window searches for the selected text. */
public class CommandWindowFunctionBrowserTest {
    /**
     * Stays null when the display or octave-cli is missing, and close() checks for that.
     */
    private static JFrame sFrame;

    @BeforeClass
    public static void showCommandWindow() throws Exception {
        if (System.getProperty("prefs.dir") == null) {
            File prefs = Files.createTempDirectory("cmdwin-prefs").toFile();
            prefs.deleteOnExit();
            System.setProperty("prefs.dir", prefs.getPath());
        }
        // Without a display or engine no frame is built; the tests then skip through their Assume
        // calls.
        if (java.awt.GraphicsEnvironment.isHeadless() || !OctaveEngine.isAvailable()) return;
        EventQueue.invokeAndWait(() -> {
            sFrame = new JFrame("Command Window");
            sFrame.add(CmdWin.getInstance());
            sFrame.setSize(600, 400);
            sFrame.setVisible(true);
        });
    }

    @AfterClass
    public static void close() throws Exception {
        EventQueue.invokeAndWait(() -> {
            // The browser instance is null when no test opened it.
            if (FunctionBrowser.getInstance() != null) FunctionBrowser.getInstance().dispose();
            if (sFrame != null) sFrame.dispose();
        });
    }

    /**
     * Walks the tree depth first, writing "[field]" plus the text of each text component and the
     * first-column value of each table row, one per line, so the assertions can search one string;
     * a null component adds nothing.
     */
    private static void collect(java.awt.Component c, StringBuilder out) {
        if (c instanceof javax.swing.text.JTextComponent) out.append("[field]").append(((javax.swing.text.JTextComponent) c).getText()).append('\n');
        if (c instanceof javax.swing.JTable) {
            javax.swing.JTable t = (javax.swing.JTable) c;
            for (int r = 0; r < t.getRowCount(); r++) out.append(t.getValueAt(r, 0)).append('\n');
        }
        if (c instanceof java.awt.Container) for (java.awt.Component k : ((java.awt.Container) c).getComponents()) collect(k, out);
    }

    // the fx action opens the browser on the selected word and its search finishes.
    @Test
    public void browserOpensOnTheSelectionAndSearches() throws Exception {
        Assume.assumeTrue("octave-cli is needed", OctaveEngine.isAvailable());
        Assume.assumeFalse("the Command Window view needs a display", java.awt.GraphicsEnvironment.isHeadless());
        EventQueue.invokeAndWait(() -> {
            XCmdWndView view = XCmdWndView.getInstance();
            view.setCaretPosition(view.getDocument().getLength());
            view.replaceSelection("cumsum");
            // "cumsum" has six characters, so the selection covers exactly the word just typed.
            view.select(view.getDocument().getLength() - 6, view.getDocument().getLength());
            CmdWinEditorKit.getActionByName(CmdWinEditorKit.openFunctionBrowser).actionPerformed(new ActionEvent(view, ActionEvent.ACTION_PERFORMED, ""));
        });
        // Up to 50 checks 100 ms apart, about five seconds; the browser state is read on the event
        // thread.
        for (int i = 0; i < 50; i++) {
            final boolean[] done = new boolean[1];
            EventQueue.invokeAndWait(() -> done[0] = FunctionBrowser.getInstance() != null && FunctionBrowser.getInstance().isSearchComplete());
            if (done[0]) break;
            Thread.sleep(100);
        }
        final StringBuilder texts = new StringBuilder();
        final boolean[] shown = new boolean[2];
        EventQueue.invokeAndWait(() -> {
            FunctionBrowser b = FunctionBrowser.getInstance();
            // Both flags are taken in one event-thread task so they describe the same moment.
            shown[0] = b != null && b.isVisible();
            shown[1] = b != null && b.isSearchComplete();
            if (b != null) collect(b, texts);
        });
        assertTrue("the browser is shown", shown[0]);
        assertTrue("its search finished", shown[1]);
        // The search box holds the selection; with no documentation installed the table says there is no result.
        assertTrue(texts.toString(), texts.indexOf("[field]cumsum") >= 0);
        assertTrue(texts.toString(), texts.indexOf("No results") >= 0);
    }

    // the fx action pressed twice on the same selection still ends its search (the second press must not drop the first's results).
    @Test
    public void aSecondOpenOnTheSameWordStillFinishes() throws Exception {
        Assume.assumeTrue("octave-cli is needed", OctaveEngine.isAvailable());
        Assume.assumeFalse("the Command Window view needs a display", java.awt.GraphicsEnvironment.isHeadless());
        EventQueue.invokeAndWait(() -> {
            XCmdWndView view = XCmdWndView.getInstance();
            view.setCaretPosition(view.getDocument().getLength());
            // The leading space keeps the new word apart from what is already on the line; the
            // seven-character selection below then covers "cumprod" without it.
            view.replaceSelection(" cumprod");
            view.select(view.getDocument().getLength() - 7, view.getDocument().getLength());
            // Both presses run in one event-thread task, so the second starts before the first
            // search can end.
            for (int i = 0; i < 2; i++)
                CmdWinEditorKit.getActionByName(CmdWinEditorKit.openFunctionBrowser).actionPerformed(new ActionEvent(view, ActionEvent.ACTION_PERFORMED, ""));
        });
        final boolean[] done = new boolean[1];
        // Here the wait comes before each check, and the loop stops as soon as the search is
        // reported complete.
        for (int i = 0; i < 50 && !done[0]; i++) {
            Thread.sleep(100);
            EventQueue.invokeAndWait(() -> done[0] = FunctionBrowser.getInstance() != null && FunctionBrowser.getInstance().isSearchComplete());
        }
        final StringBuilder texts = new StringBuilder();
        EventQueue.invokeAndWait(() -> collect(FunctionBrowser.getInstance(), texts));
        assertTrue("its search finished", done[0]);
        assertTrue(texts.toString(), texts.indexOf("[field]cumprod") >= 0 && texts.indexOf("No results") >= 0);
    }

    // a help page's file address, already escaped (a folder with a space), is not escaped a second time.
    @Test
    public void anEscapedHelpAddressKeepsItsFile() {
        // The "file:" form gains "///", and the "%20" stays as it is instead of becoming "%2520".
        assertEquals("file:///tmp/my%20docs/cumsum.html#ref", com.mathworks.mlwidgets.actionbrowser.ActionBrowserUtils
                .correctUrlForFileProtocol("file:/tmp/my%20docs/cumsum.html#ref"));
    }
}
