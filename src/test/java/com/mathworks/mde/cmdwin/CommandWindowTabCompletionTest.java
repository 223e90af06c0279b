/*
 * Checks tab completion in the Command Window against a running engine. Each test defines
 * variables through CmdWinMLIF and types a prefix at the end of the singleton view on the event
 * thread. It then fires the editor kit's tab action and reads the text back once settledText has
 * let the engine and the event queue drain. A single fit is checked in the command line. Several
 * fits are found by walking every window for a showing JList, then checked for where that list
 * sits against the caret and for what Enter puts in. The tests are skipped without octave-cli or a
 * display.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.OctaveEngine;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.swing.text.DefaultEditorKit;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertTrue;

/** Tab at the prompt asks the engine for completions; a single one is put in the command line, several are offered in a list. */
public class CommandWindowTabCompletionTest {

    /**
     * Runs once before the tests and marks the engine ready. If no prefs.dir property is set, it
     * points that property at a new temporary directory, so the tests keep their preferences
     * apart; a value already set is left as it is.
     */
    @BeforeClass
    public static void separatePreferences() throws Exception {
        // The host announces that the engine is ready once the desktop is up.
        Matlab.setReady();
        if (System.getProperty("prefs.dir") == null) {
            File dir = Files.createTempDirectory("cmdwin-prefs").toFile();
            // deleteOnExit removes the directory at JVM exit only if it is empty by then.
            dir.deleteOnExit();
            System.setProperty("prefs.dir", dir.getPath());
        }
    }

    /**
     * Each of the four rounds queues a no-op on the engine, then an empty task on the event queue,
     * then sleeps 50 ms. This gives work that passes back and forth between the engine and the
     * event thread a few chances to land. The view's text is then read on the event thread.
     */
    private static String settledText() throws Exception {
        for (int i = 0; i < 4; i++) {
            OctaveEngine.call(() -> null);
            EventQueue.invokeAndWait(() -> { });
            Thread.sleep(50);
        }
        // A one-element array, because the lambda cannot assign a local variable.
        final String[] text = new String[1];
        EventQueue.invokeAndWait(() -> text[0] = XCmdWndView.getInstance().getText());
        return text[0];
    }

    @Test
    public void tabCompletesAVariableName() throws Exception {
        Assume.assumeTrue("octave-cli is needed", OctaveEngine.isAvailable());
        Assume.assumeFalse("the Command Window view needs a display", java.awt.GraphicsEnvironment.isHeadless());
        // The zzq prefix makes it unlikely that any other name fits, so completion should find
        // exactly one match.
        CmdWinMLIF.doExecuteCommand("zzqvariable1 = 5;");
        settledText();
        EventQueue.invokeAndWait(() -> {
            XCmdWndView view = XCmdWndView.getInstance();
            // The caret goes to the document end so that the typed prefix follows the prompt.
            view.setCaretPosition(view.getDocument().getLength());
            view.replaceSelection("zzqvar");
            // tab runs in the same event-thread task, so the prefix is already in the document
            // when the action reads it.
            tab();
        });
        String text = settledText();
        // With one fit, the prefix zzqvar is replaced by the whole name right after the prompt.
        assertTrue(text, text.endsWith(">> zzqvariable1"));
        // Escape clears the command line for the tests that follow.
        EventQueue.invokeAndWait(() -> XCmdWndView.getInstance().processKeyEvent(new java.awt.event.KeyEvent(
                XCmdWndView.getInstance(), java.awt.event.KeyEvent.KEY_PRESSED, 0, 0, java.awt.event.KeyEvent.VK_ESCAPE, java.awt.event.KeyEvent.CHAR_UNDEFINED)));
    }

    /**
     * Walks depth first and adds, in component order, every JList under c that is showing. Hidden
     * lists are skipped, so a list from an earlier, closed popup is not picked up.
     */
    private static void collectLists(java.awt.Component c, java.util.List<javax.swing.JList<?>> out) {
        if (c instanceof javax.swing.JList && c.isShowing()) out.add((javax.swing.JList<?>) c);
        if (c instanceof java.awt.Container) for (java.awt.Component k : ((java.awt.Container) c).getComponents()) collectLists(k, out);
    }

    /** The Command Window in a frame of its own, as the tests that show its completion list need it. */
    private static javax.swing.JFrame showCommandWindow() throws Exception {
        final javax.swing.JFrame[] frame = new javax.swing.JFrame[1];
        EventQueue.invokeAndWait(() -> {
            frame[0] = new javax.swing.JFrame("Command Window");
            // The view has to be on screen for its completion list to show and for
            // convertPointToScreen to give screen positions.
            frame[0].add(CmdWin.getInstance());
            frame[0].setBounds(300, 200, 600, 400);
            frame[0].setVisible(true);
        });
        return frame[0];
    }

    /** Escape clears the command line for the tests that follow; the frame goes. */
    private static void closeCommandWindow(javax.swing.JFrame frame) throws Exception {
        // Escape is sent through the view's own key handling before the frame is disposed, so the
        // next test starts with an empty line.
        EventQueue.invokeAndWait(() -> {
            XCmdWndView.getInstance().processKeyEvent(new java.awt.event.KeyEvent(XCmdWndView.getInstance(),
                    java.awt.event.KeyEvent.KEY_PRESSED, 0, 0, java.awt.event.KeyEvent.VK_ESCAPE, java.awt.event.KeyEvent.CHAR_UNDEFINED));
            frame.dispose();
        });
    }

    // with several names that fit, Tab leaves the line as typed and shows them all in the completion list; the one chosen goes in.
    @Test
    public void severalCompletionsAreListed() throws Exception {
        Assume.assumeTrue("octave-cli is needed", OctaveEngine.isAvailable());
        Assume.assumeFalse("the Command Window view needs a display", java.awt.GraphicsEnvironment.isHeadless());
        final javax.swing.JFrame frame = showCommandWindow();
        try {
            // Two variables share the prefix zzqmulti_, so the completion has two fits.
            CmdWinMLIF.doExecuteCommand("zzqmulti_one = 1; zzqmulti_two = 2;");
            settledText();
            EventQueue.invokeAndWait(() -> {
                XCmdWndView view = XCmdWndView.getInstance();
                view.setCaretPosition(view.getDocument().getLength());
                view.replaceSelection("x = zzqmulti_");
                tab();
            });
            String text = settledText();
            // With two fits, the line keeps exactly what was typed.
            assertTrue(text, text.endsWith(">> x = zzqmulti_"));
            final java.util.List<String> offered = new java.util.ArrayList<String>();
            final java.util.List<javax.swing.JList<?>> lists = new java.util.ArrayList<javax.swing.JList<?>>();
            EventQueue.invokeAndWait(() -> {
                // Every window is searched, because the list shows in a popup window of its own
                // rather than inside the frame.
                for (java.awt.Window w : java.awt.Window.getWindows()) collectLists(w, lists);
                for (javax.swing.JList<?> l : lists)
                    for (int i = 0; i < l.getModel().getSize(); i++) {
                        Object item = l.getModel().getElementAt(i);
                        // Entries that are TabCompletionResult are read through getString;
                        // anything else is read through String.valueOf.
                        offered.add(item instanceof com.mathworks.mlwidgets.tabcompletion.TabCompletionResult
                                ? ((com.mathworks.mlwidgets.tabcompletion.TabCompletionResult) item).getString() : String.valueOf(item));
                    }
            });
            assertTrue(offered.toString(), offered.toString().contains("zzqmulti_one") && offered.toString().contains("zzqmulti_two"));
            // the list opens at the caret: just above or just below its line, from the caret's column
            final java.awt.Rectangle[] at = new java.awt.Rectangle[2];
            EventQueue.invokeAndWait(() -> {
                XCmdWndView view = XCmdWndView.getInstance();
                try {
                    // modelToView gives the caret rectangle in the view's coordinates. Only its
                    // corner is converted to screen coordinates next; its height stays as it is.
                    at[0] = view.modelToView(view.getCaretPosition());
                } catch (javax.swing.text.BadLocationException e) {
                    throw new AssertionError(e);
                }
                java.awt.Point p = at[0].getLocation();
                javax.swing.SwingUtilities.convertPointToScreen(p, view);
                at[0].setLocation(p);
                // The bounds of the window that holds the first list are already in screen
                // coordinates.
                at[1] = javax.swing.SwingUtilities.getWindowAncestor(lists.get(0)).getBounds();
            });
            // Example: with the caret at screen (500, 300) and a height of 16, the list window's x
            // must be 498 to 502. Its bottom must then be 298 to 302 (list above) or its top 314
            // to 318 (list below).
            assertTrue(at[1] + " at caret " + at[0], Math.abs(at[1].x - at[0].x) <= 2
                    && (Math.abs(at[1].y + at[1].height - at[0].y) <= 2 || Math.abs(at[1].y - at[0].y - at[0].height) <= 2));
            // offered was filled list by list in model order, so with one list showing, the index
            // of zzqmulti_two is its row.
            EventQueue.invokeAndWait(() -> lists.get(0).setSelectedIndex(offered.indexOf("zzqmulti_two")));
            // Enter acts through the list's own key binding, as a key press on it would.
            press(lists.get(0), java.awt.event.KeyEvent.VK_ENTER);
            text = settledText();
            assertTrue(text, text.endsWith(">> x = zzqmulti_two"));
        } finally {
            closeCommandWindow(frame);
        }
    }

    /**
     * Looks up the kit's insertTab action and fires it with a tab as the command string, as typing
     * Tab would. Callers run it on the event thread.
     */
    private static void tab() {
        XCmdWndView view = XCmdWndView.getInstance();
        CmdWinEditorKit.getActionByName(DefaultEditorKit.insertTabAction)
                .actionPerformed(new ActionEvent(view, ActionEvent.ACTION_PERFORMED, "\t"));
    }

    /**
     * Waits for the text to settle, then returns the first showing JList. If none is showing,
     * lists.get(0) throws IndexOutOfBoundsException.
     */
    private static javax.swing.JList<?> shownList() throws Exception {
        settledText();
        final java.util.List<javax.swing.JList<?>> lists = new java.util.ArrayList<javax.swing.JList<?>>();
        EventQueue.invokeAndWait(() -> { for (java.awt.Window w : java.awt.Window.getWindows()) collectLists(w, lists); });
        return lists.get(0);
    }

    /**
     * Runs the action bound to the key, without modifiers, in the list's focused input map. A key
     * with no binding makes get return null, and the call then throws NullPointerException.
     */
    private static void press(javax.swing.JList<?> list, int key) throws Exception {
        EventQueue.invokeAndWait(() -> list.getActionMap().get(list.getInputMap().get(javax.swing.KeyStroke.getKeyStroke(key, 0)))
                .actionPerformed(new ActionEvent(list, ActionEvent.ACTION_PERFORMED, "")));
    }

    // a new list starts its search at its own first entry, even with the caret one place past where the last list searched
    @Test
    public void aNewListPreselectsItsFirstFit() throws Exception {
        Assume.assumeTrue("octave-cli is needed", OctaveEngine.isAvailable());
        Assume.assumeFalse("the Command Window view needs a display", java.awt.GraphicsEnvironment.isHeadless());
        final javax.swing.JFrame frame = showCommandWindow();
        try {
            CmdWinMLIF.doExecuteCommand("zzqpick_one = 1; zzqpick_two = 2;");
            settledText();
            EventQueue.invokeAndWait(() -> {
                XCmdWndView view = XCmdWndView.getInstance();
                view.setCaretPosition(view.getDocument().getLength());
                view.replaceSelection("x = zzqpick_");
                tab();
            });
            javax.swing.JList<?> list = shownList();
            // typing t selects zzqpick_two; Escape closes the list
            EventQueue.invokeAndWait(() -> XCmdWndView.getInstance().replaceSelection("t"));
            press(list, java.awt.event.KeyEvent.VK_ESCAPE);
            EventQueue.invokeAndWait(() -> {
                XCmdWndView view = XCmdWndView.getInstance();
                int end = view.getDocument().getLength();
                // Selects the last 13 characters, the whole "x = zzqpick_t", and replaces them
                // with the 14 characters of "xyz = zzqpick_". The caret thus ends one column past
                // where the t was.
                view.select(end - "x = zzqpick_t".length(), end);
                view.replaceSelection("xyz = zzqpick_");
                tab();
            });
            // Enter takes whatever entry the new list preselected; that should be its first fit,
            // not the one chosen before.
            press(shownList(), java.awt.event.KeyEvent.VK_ENTER);
            String text = settledText();
            assertTrue(text, text.endsWith(">> xyz = zzqpick_one"));
        } finally {
            closeCommandWindow(frame);
        }
    }
}
