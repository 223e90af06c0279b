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

/** Job 28: Tab at the prompt asks the engine for completions; a single one is put in the command line. */
public class CommandWindowTabCompletionTest {

    @BeforeClass
    public static void separatePreferences() throws Exception {
        // The host announces that the engine is ready once the desktop is up.
        Matlab.setReady();
        if (System.getProperty("prefs.dir") == null) {
            File dir = Files.createTempDirectory("cmdwin-prefs").toFile();
            dir.deleteOnExit();
            System.setProperty("prefs.dir", dir.getPath());
        }
    }

    private static String settledText() throws Exception {
        for (int i = 0; i < 4; i++) {
            OctaveEngine.call(() -> null);
            EventQueue.invokeAndWait(() -> { });
            Thread.sleep(50);
        }
        final String[] text = new String[1];
        EventQueue.invokeAndWait(() -> text[0] = XCmdWndView.getInstance().getText());
        return text[0];
    }

    @Test
    public void tabCompletesAVariableName() throws Exception {
        Assume.assumeTrue("octave-cli is needed", OctaveEngine.isAvailable());
        Assume.assumeFalse("the Command Window view needs a display", java.awt.GraphicsEnvironment.isHeadless());
        CmdWinMLIF.doExecuteCommand("zzqvariable1 = 5;");
        settledText();
        EventQueue.invokeAndWait(() -> {
            XCmdWndView view = XCmdWndView.getInstance();
            view.setCaretPosition(view.getDocument().getLength());
            view.replaceSelection("zzqvar");
            CmdWinEditorKit.getActionByName(DefaultEditorKit.insertTabAction)
                    .actionPerformed(new ActionEvent(view, ActionEvent.ACTION_PERFORMED, "\t"));
        });
        String text = settledText();
        assertTrue(text, text.endsWith(">> zzqvariable1"));
        // Escape clears the command line for the tests that follow.
        EventQueue.invokeAndWait(() -> XCmdWndView.getInstance().processKeyEvent(new java.awt.event.KeyEvent(
                XCmdWndView.getInstance(), java.awt.event.KeyEvent.KEY_PRESSED, 0, 0, java.awt.event.KeyEvent.VK_ESCAPE, java.awt.event.KeyEvent.CHAR_UNDEFINED)));
    }
}
