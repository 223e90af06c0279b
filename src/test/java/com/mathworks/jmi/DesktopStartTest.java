/*
 * Starts the whole desktop in this JVM and drives it as a user would. It waits for the main frame
 * and the engine, checks the toolstrip tabs, tool sets and visible tools, then types a command
 * into the Command Window and looks for its echoed result, its variable in a table and its history
 * entry. After that it runs an unknown name, an edit command and a web page whose link points at a
 * C file, and waits for each effect. Command Window text and tables are read through
 * invokeAndWait, and each wait is bounded by within.
 */
package com.mathworks.jmi;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import com.mathworks.mde.cmdhist.AltHistory;
import com.mathworks.mde.cmdwin.CmdWinDocument;
import com.mathworks.mde.cmdwin.XCmdWndView;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.toolstrip.ToolstripTab;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.swing.SwingUtilities;
import org.junit.BeforeClass;
import org.junit.Test;

/** The desktop starts on the engine stand-in; a command typed into the Command Window shows its result. */
public class DesktopStartTest {

    /**
     * Polls the condition every 200 ms until it holds or ms milliseconds pass, then checks once
     * more after the deadline, so a condition that turns true during the last sleep still counts.
     * Returns whether it held.
     */
    private static boolean within(long ms, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) return true;
            Thread.sleep(200);
        }
        return condition.getAsBoolean();
    }

    /**
     * Reads the whole Command Window document on the event thread. An out-of-range read or a
     * failed invokeAndWait gives an empty string, so a polling caller simply tries again.
     */
    private static String commandWindowText() {
        // One-element array so the lambda can hand its result back, since a lambda may capture
        // only effectively final locals.
        String[] text = new String[1];
        try {
            SwingUtilities.invokeAndWait(() -> {
                CmdWinDocument doc = CmdWinDocument.getInstance();
                try {
                    text[0] = doc.getText(0, doc.getLength());
                } catch (javax.swing.text.BadLocationException e) {
                    text[0] = "";
                }
            });
        } catch (Exception e) {
            return "";
        }
        return text[0];
    }

    /** Whether a table of the frame shows the text in one of its cells. */
    private static boolean tableShows(java.awt.Container root, String text) {
        // Same one-element carrier as in commandWindowText; the component tree is walked on the
        // event thread, and a failed invokeAndWait counts as not found.
        boolean[] found = new boolean[1];
        try {
            SwingUtilities.invokeAndWait(() -> found[0] = holds(root, text));
        } catch (Exception e) {
            return false;
        }
        return found[0];
    }

    /**
     * Depth-first search that compares the text with String.valueOf of every cell of each JTable,
     * so a null cell reads as "null". A JTable is also a Container, so its children are searched
     * after its cells. The search stops at the first match.
     */
    private static boolean holds(java.awt.Component c, String text) {
        if (c instanceof javax.swing.JTable) {
            javax.swing.JTable t = (javax.swing.JTable) c;
            for (int r = 0; r < t.getRowCount(); r++)
                for (int col = 0; col < t.getColumnCount(); col++)
                    if (text.equals(String.valueOf(t.getValueAt(r, col)))) return true;
        }
        if (c instanceof java.awt.Container)
            for (java.awt.Component child : ((java.awt.Container) c).getComponents())
                if (holds(child, text)) return true;
        return false;
    }

    /**
     * Runs once before the test in this class, so the property is set before DesktopStart.main is
     * called.
     */
    @BeforeClass
    public static void usePrivatePrefsFolder() throws Exception {
        // the start restores the saved layout: a folder of its own starts from the initial one
        System.setProperty("prefs.dir", Files.createTempDirectory("desktopstart").toFile().getAbsolutePath());
    }

    // the frame opens with its tabs, tool sets and layout tools; a typed command shows its result or the engine's error; edit opens the Editor, and so does a web page's link to a C file
    @Test
    public void typedCommandShowsItsResultAndAnUnknownNameTheEnginesError() throws Exception {
        // Skips the test, rather than failing it, on a headless JVM.
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        DesktopStart.main(new String[0]);
        // The start is not awaited directly; this polls for up to two minutes until the desktop
        // instance, its main frame and the engine's readiness are all present.
        assertTrue("the main frame opens", within(120_000, () -> MLDesktop.getInstanceNoCreate() != null
                && MLDesktop.getInstanceNoCreate().hasMainFrame() && Matlab.isReady()));
        MLDesktop desktop = MLDesktop.getInstanceNoCreate();
        List<String> tabs = new ArrayList<>();
        // The toolstrip model iterates its tabs; containsAll lets other tabs exist beside the
        // three checked.
        for (ToolstripTab tab : desktop.getMainFrame().getToolstrip().getModel()) tabs.add(tab.getName());
        assertTrue(tabs.toString(), tabs.containsAll(Arrays.asList("home", "plot", "apps")));
        for (String toolSet : new String[] {"editor_toolset", "array_editor_toolset"})
            assertNotNull(toolSet, desktop.getToolstripRegistry().getToolSet(toolSet));
        for (String tool : new String[] {"Command Window", "Command History", "Current Directory", "Workspace"})
            assertTrue(tool, desktop.isClientShowing(tool));

        // typed at the Command Window's prompt, as a user does
        SwingUtilities.invokeAndWait(() -> {
            XCmdWndView view = XCmdWndView.getInstance();
            // The text goes in at the document's end, where the prompt is, and the insert-break
            // action stands for the Enter key that submits the line.
            view.setCaretPosition(view.getDocument().getLength());
            view.replaceSelection("x = 1 + 2");
            view.getActionMap().get(javax.swing.text.DefaultEditorKit.insertBreakAction)
                    .actionPerformed(new ActionEvent(view, ActionEvent.ACTION_PERFORMED, ""));
        });
        // The echoed 'x = 3' shows the engine ran the command; the failure message is the window's
        // text at assertion time.
        assertTrue(commandWindowText(), within(30_000, () -> commandWindowText().contains("x = 3")));
        // Any JTable in the frame with a cell equal to "x" counts as the Workspace browser showing
        // it.
        assertTrue("x shows in the Workspace browser", within(30_000, () -> tableShows(desktop.getMainFrame(), "x")));
        // Checked once, without polling, because the result has already shown by now.
        assertTrue("the command is in the Command History", Arrays.asList(AltHistory.getSessionCommands()).contains("x = 1 + 2"));

        // Runs through the execute service rather than the prompt; the expected fragment is the
        // engine's message for an undefined name.
        MLExecuteServices.executeCommand("no_such_name_42");
        assertTrue(commandWindowText(), within(30_000, () -> commandWindowText().contains("'no_such_name_42' undefined")));

        File script = File.createTempFile("started", ".m");
        Files.write(script.toPath(), "x = 1;\n".getBytes(StandardCharsets.UTF_8));
        MLExecuteServices.executeCommand("edit " + script.getAbsolutePath());
        // Both conditions must hold: the Editor group is showing and its open documents include
        // the script's absolute path.
        assertTrue("the Editor opens the file", within(30_000, () -> desktop.isGroupShowing("Editor")
                && Arrays.asList(MLEditorServices.builtinGetOpenDocumentNames()).contains(script.getAbsolutePath())));

        // a web page's link to a C file goes to the engine's open, which opens it in the Editor
        File c = File.createTempFile("started", ".c");
        Files.write(c.toPath(), "int main(void) { return 0; }\n".getBytes(StandardCharsets.UTF_8));
        File page = File.createTempFile("links", ".html");
        // The href is only the file name, a relative link; both temp files are made in the same
        // default temp folder, so it resolves against the page's folder.
        Files.write(page.toPath(), ("<html><body><a href=\"" + c.getName() + "\">the C file</a></body></html>").getBytes(StandardCharsets.UTF_8));
        MLExecuteServices.executeCommand("web('" + page.getAbsolutePath() + "')");
        assertTrue("the web browser shows the page", within(30_000, () -> com.mathworks.mde.webbrowser.WebBrowser.getActiveBrowser() != null
                && String.valueOf(com.mathworks.mde.webbrowser.WebBrowser.getActiveBrowser().getHtmlText()).contains("the C file")));
        // The ACTIVATED event is fired straight at the browser's first JEditorPane on the event
        // thread, with no URL and the C file's absolute path as its description.
        SwingUtilities.invokeAndWait(() -> {
            javax.swing.JEditorPane pane = pane(com.mathworks.mde.webbrowser.WebBrowser.getActiveBrowser());
            pane.fireHyperlinkUpdate(new javax.swing.event.HyperlinkEvent(pane, javax.swing.event.HyperlinkEvent.EventType.ACTIVATED, null, c.getAbsolutePath()));
        });
        // Only the open document list is checked here, not the Editor group.
        assertTrue("the Editor opens the C file", within(30_000,
                () -> Arrays.asList(MLEditorServices.builtinGetOpenDocumentNames()).contains(c.getAbsolutePath())));
    }

    /**
     * Depth-first search for the first JEditorPane in the tree, or null when there is none; a null
     * argument also gives null, since instanceof fails on null.
     */
    private static javax.swing.JEditorPane pane(java.awt.Component c) {
        if (c instanceof javax.swing.JEditorPane) return (javax.swing.JEditorPane) c;
        if (c instanceof java.awt.Container)
            for (java.awt.Component child : ((java.awt.Container) c).getComponents()) {
                javax.swing.JEditorPane p = pane(child);
                if (p != null) return p;
            }
        return null;
    }
}
