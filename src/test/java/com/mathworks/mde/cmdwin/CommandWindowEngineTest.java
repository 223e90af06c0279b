package com.mathworks.mde.cmdwin;

import com.mathworks.jmi.OctaveEngine;
import com.mathworks.mde.cmdhist.AltHistory;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 25/34: a command typed at the Command Window prompt runs in the engine, its output comes back, and it enters the history. */
public class CommandWindowEngineTest {

    @BeforeClass
    public static void separatePreferences() throws Exception {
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
            CmdWinEditorKit.getActionByName("insert-break").actionPerformed(new ActionEvent(view, ActionEvent.ACTION_PERFORMED, ""));
        });
        settle();
        String text = documentText();
        assertTrue(text, text.contains("x = 6*7"));
        assertTrue(text, text.replaceAll("\\s+", " ").contains("x = 42"));
        assertTrue(text, text.endsWith(">> "));
        assertTrue(Arrays.asList(AltHistory.getSessionCommands()).contains("x = 6*7"));
    }

    @Test
    public void engineErrorComesBackAsErrorText() throws Exception {
        Assume.assumeTrue("octave-cli is needed", OctaveEngine.isAvailable());
        Assume.assumeFalse("the Command Window view needs a display", java.awt.GraphicsEnvironment.isHeadless());
        CmdWinMLIF.doExecuteCommand("undefined_thing_xyz");
        settle();
        String text = documentText();
        assertTrue(text, text.contains("undefined"));
        assertEquals(">> ", text.substring(text.length() - 3));
    }
}
