package com.mathworks.mde.cmdwin;

import com.mathworks.jmi.OctaveEngine;
import com.mathworks.mde.cmdhist.AltHistory;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A command typed at the Command Window prompt runs in the engine, its output comes back, and it enters the history. */
public class CommandWindowEngineTest {

    @BeforeClass
    public static void separatePreferences() throws Exception {
        // Unlike the other classes, this one always replaces prefs.dir, even when it is already
        // set in the JVM.
        File dir = Files.createTempDirectory("cmdwin-prefs").toFile();
        dir.deleteOnExit();
        System.setProperty("prefs.dir", dir.getPath());
    }

    private static String documentText() throws Exception {
        final String[] text = new String[1];
        EventQueue.invokeAndWait(() -> text[0] = XCmdWndView.getInstance().getText());
        return text[0];
    }

    /** Waits until the engine is idle and the Swing queue has taken what it posted. */
    private static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            OctaveEngine.call(() -> null);
            EventQueue.invokeAndWait(() -> { });
        }
    }

    @Test
    public void typedCommandRunsInEngineAndEntersHistory() throws Exception {
        Assume.assumeTrue("octave-cli is needed", OctaveEngine.isAvailable());
        Assume.assumeFalse("the Command Window view needs a display", java.awt.GraphicsEnvironment.isHeadless());
        EventQueue.invokeAndWait(() -> {
            XCmdWndView view = XCmdWndView.getInstance();
            CmdWinDocument doc = CmdWinDocument.getInstance();
            view.setCaretPosition(doc.getLength());
            view.replaceSelection("x = 6*7");
            // The "insert-break" action runs the line as Enter would.
            CmdWinEditorKit.getActionByName("insert-break").actionPerformed(new ActionEvent(view, ActionEvent.ACTION_PERFORMED, ""));
        });
        settle();
        String text = documentText();
        assertTrue(text, text.contains("x = 6*7"));
        // Whitespace is collapsed because the output may break lines or pad between "x =" and
        // "42".
        assertTrue(text, text.replaceAll("\\s+", " ").contains("x = 42"));
        assertTrue(text, text.endsWith(">> "));
        assertTrue(Arrays.asList(AltHistory.getSessionCommands()).contains("x = 6*7"));
    }

    /** Keys as the user types them (given to the view as its focus would): the command runs on Enter and the up arrow brings it back to the prompt. */
    @Test
    public void typedKeysRunAndUpArrowRecalls() throws Exception {
        Assume.assumeTrue("octave-cli is needed", OctaveEngine.isAvailable());
        Assume.assumeFalse("the Command Window view needs a display", java.awt.GraphicsEnvironment.isHeadless());
        EventQueue.invokeAndWait(() -> {
            // Builds the Command Window first, so its key bindings are in place before keys
            // arrive.
            CmdWin.getInstance();
            XCmdWndView view = XCmdWndView.getInstance();
            view.setCaretPosition(view.getDocument().getLength());
            for (char c : "keyed = 3".toCharArray()) {
                // Characters come as KEY_TYPED with VK_UNDEFINED, the way AWT delivers typed text.
                view.processKeyEvent(new KeyEvent(view, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
            }
            // Enter is handled as a key press, not as a typed '\n'.
            view.processKeyEvent(new KeyEvent(view, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
        });
        settle();
        String typed = documentText();
        assertTrue(typed, typed.replaceAll("\\s+", " ").contains("keyed = 3"));
        EventQueue.invokeAndWait(() -> XCmdWndView.getInstance().processKeyEvent(
                new KeyEvent(XCmdWndView.getInstance(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED)));
        settle();
        String text = documentText();
        assertTrue(text, text.endsWith(">> keyed = 3"));
        // Escape clears the recalled text, leaving an empty prompt.
        EventQueue.invokeAndWait(() -> XCmdWndView.getInstance().processKeyEvent(
                new KeyEvent(XCmdWndView.getInstance(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED)));
        assertTrue(documentText().endsWith(">> "));
    }

    private static void typeLine(String line) throws Exception {
        EventQueue.invokeAndWait(() -> {
            XCmdWndView view = XCmdWndView.getInstance();
            view.setCaretPosition(view.getDocument().getLength());
            view.replaceSelection(line);
            CmdWinEditorKit.getActionByName("insert-break").actionPerformed(new ActionEvent(view, ActionEvent.ACTION_PERFORMED, ""));
        });
        settle();
    }

    /** A block typed line by line waits, without a prompt, until it is closed, then runs whole; clc then clears the window. */
    @Test
    public void blockTypedLineByLineRunsOnceClosedAndClcClears() throws Exception {
        Assume.assumeTrue("octave-cli is needed", OctaveEngine.isAvailable());
        Assume.assumeFalse("the Command Window view needs a display", java.awt.GraphicsEnvironment.isHeadless());
        typeLine("for k=1:3");
        typeLine("fprintf('step%d\\n', k)");
        // After "for" and its body the block is still open, so nothing has run yet.
        assertTrue(CmdWinMLIF.isWaitingForContinuation());
        String open = documentText();
        // While the block is open, no output, no error and no new prompt appear.
        assertTrue(open, !open.contains("step1") && !open.contains("error") && !open.endsWith(">> "));
        typeLine("end");
        String text = documentText();
        // All three iterations print, each on its own line, and only then does a prompt come back.
        assertTrue(text, text.replaceAll("\\s+", " ").contains("step1 step2 step3 >> "));
        typeLine("clc");
        // clc leaves exactly the prompt and nothing else.
        assertEquals(">> ", documentText());
    }

    /** An error comes back as error text, and lasterr then tells it. */
    @Test
    public void engineErrorComesBackAsErrorText() throws Exception {
        Assume.assumeTrue("octave-cli is needed", OctaveEngine.isAvailable());
        Assume.assumeFalse("the Command Window view needs a display", java.awt.GraphicsEnvironment.isHeadless());
        CmdWinMLIF.doExecuteCommand("undefined_thing_xyz");
        settle();
        String text = documentText();
        assertTrue(text, text.contains("undefined"));
        // After an error the window still ends in a fresh prompt.
        assertEquals(">> ", text.substring(text.length() - 3));
        // The last error stays the user's after the engine's own work between commands.
        CmdWinMLIF.doExecuteCommand("disp(['last: ' lasterr])");
        settle();
        text = documentText();
        // lasterr still holds the user's failed command, not an error from the engine's work
        // between commands.
        assertTrue(text, text.contains("last: 'undefined_thing_xyz' undefined"));
    }

    /** Each typed command is a history entry of its own with its run time; the one that failed is marked as an error. */
    @Test
    public void historyMarksTheFailedCommandAndKeepsRunTimes() throws Exception {
        Assume.assumeTrue("octave-cli is needed", OctaveEngine.isAvailable());
        Assume.assumeFalse("the Command Window view needs a display", java.awt.GraphicsEnvironment.isHeadless());
        typeLine("fine34 = 1");
        typeLine("undefined_thing34");
        final Object[][] rows = new Object[2][];
        EventQueue.invokeAndWait(() -> {
            javax.swing.table.TableModel m = table(AltHistory.getInstance()).getModel();
            for (int i = 0; i < 2; i++) {
                // The last two rows are the two commands typed above, in that order.
                int row = m.getRowCount() - 2 + i;
                // Column 0 holds the status, column 1 the CommandRecord and column 2 the run time
                // as a Long.
                rows[i] = new Object[] {m.getValueAt(row, 0), ((com.mathworks.mde.cmdhist.AltHistoryCollection.CommandRecord) m.getValueAt(row, 1)).getCommandText(), m.getValueAt(row, 2)};
            }
        });
        // A status other than -1 marks a command that succeeded.
        assertTrue(Arrays.toString(rows[0]), rows[0][1].equals("fine34 = 1") && !rows[0][0].equals(-1) && ((Long) rows[0][2]) >= 0);
        assertTrue(Arrays.toString(rows[1]), rows[1][1].equals("undefined_thing34") && rows[1][0].equals(-1) && ((Long) rows[1][2]) >= 0);
    }

    /**
     * Depth-first search that returns the first JTable found, or null when there is none.
     */
    private static javax.swing.JTable table(java.awt.Component c) {
        if (c instanceof javax.swing.JTable) return (javax.swing.JTable) c;
        if (c instanceof java.awt.Container) for (java.awt.Component k : ((java.awt.Container) c).getComponents()) {
            javax.swing.JTable t = table(k);
            if (t != null) return t;
        }
        return null;
    }
}
