package com.mathworks.mde.cmdwin;

import com.mathworks.jmi.OctaveEngine;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 25: what the Command Window lets the user change: only the command line after the prompt. */
public class CommandWindowEditingTest {

    @BeforeClass
    public static void separatePreferences() throws Exception {
        if (System.getProperty("prefs.dir") == null) {
            File dir = Files.createTempDirectory("cmdwin-prefs").toFile();
            dir.deleteOnExit();
            System.setProperty("prefs.dir", dir.getPath());
        }
    }

    private static String text() throws Exception {
        for (int i = 0; i < 3; i++) {
            OctaveEngine.call(() -> null);
            EventQueue.invokeAndWait(() -> { });
        }
        final String[] text = new String[1];
        EventQueue.invokeAndWait(() -> text[0] = XCmdWndView.getInstance().getText());
        return text[0];
    }

    private static void key(int id, int code, char c) {
        XCmdWndView view = XCmdWndView.getInstance();
        view.processKeyEvent(new KeyEvent(view, id, 0, 0, code, c));
    }

    // job 25: with the caret in earlier output, typed text goes to the command line and Backspace never eats the prompt.
    @Test
    public void outputStaysAsItWasAndThePromptStays() throws Exception {
        Assume.assumeTrue("octave-cli is needed", OctaveEngine.isAvailable());
        Assume.assumeFalse("the Command Window view needs a display", java.awt.GraphicsEnvironment.isHeadless());
        EventQueue.invokeAndWait(CmdWin::getInstance);
        CmdWinMLIF.doExecuteCommand("disp('kept output 77')");
        final String before = text();
        final int outputAt = before.indexOf("kept output 77");
        assertTrue(before, outputAt >= 0);
        EventQueue.invokeAndWait(() -> {
            XCmdWndView.getInstance().setCaretPosition(outputAt + 2);
            key(KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, 'q');
        });
        String after = text();
        assertEquals(before + "q", after);
        EventQueue.invokeAndWait(() -> {
            for (int i = 0; i < 3; i++) key(KeyEvent.KEY_PRESSED, KeyEvent.VK_BACK_SPACE, '\b');
        });
        assertEquals(before, text());
        assertTrue(text().endsWith(">> "));
    }

    // jobs 25 and 30: text copied from the window or handed to the Function Browser loses the prompts at line starts, and only those.
    @Test
    public void promptsAreStrippedOnlyAtLineStarts() {
        assertEquals("a = 1\r\nb = 2\nc >> 3", Prompt.stripPrompts(">> a = 1\r\nK>> b = 2\nc >> 3"));
        assertEquals("x >> y", Prompt.stripPrompts("x >> y"));
    }
}
