/*
 * Opens and closes the function hint popup at the Command Window prompt by firing editor kit
 * actions by name and reads the popup through the showing windows. A class-wide frame shows the
 * Command Window, since the hint is placed below the caret, and it is built only with a display
 * and octave-cli. Each test types a partial call at the end of the document, then fires the hint
 * and Escape actions and checks FunctionHints.isOpen and the prompt line. Every test leaves the
 * command line empty for the next one, clearing it with Escape.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.jmi.OctaveEngine;
import com.mathworks.mde.functionhints.FunctionHints;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.swing.JFrame;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import javax.swing.JEditorPane;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The function hint popup at the Command Window prompt, and the keys that close it. */
public class CommandWindowFunctionHintsTest {
    /**
     * Stays null without a display or engine, so closeFrame disposes it only when it was built.
     */
    private static JFrame sFrame;

    /** The hint is placed below the caret, so the Command Window is shown in a frame as the desktop shows it. */
    @BeforeClass
    public static void showCommandWindow() throws Exception {
        if (System.getProperty("prefs.dir") == null) {
            File prefs = Files.createTempDirectory("cmdwin-prefs").toFile();
            prefs.deleteOnExit();
            System.setProperty("prefs.dir", prefs.getPath());
        }
        if (java.awt.GraphicsEnvironment.isHeadless() || !OctaveEngine.isAvailable()) return;
        EventQueue.invokeAndWait(() -> {
            sFrame = new JFrame("Command Window");
            sFrame.add(CmdWin.getInstance());
            sFrame.setSize(600, 400);
            sFrame.setVisible(true);
        });
    }

    @AfterClass
    public static void closeFrame() throws Exception {
        if (sFrame != null) EventQueue.invokeAndWait(() -> sFrame.dispose());
    }

    /**
     * Fires the named action on the event thread with the view as its source and returns once the
     * action has run.
     */
    private static void run(String action) throws Exception {
        EventQueue.invokeAndWait(() -> CmdWinEditorKit.getActionByName(action)
                .actionPerformed(new ActionEvent(XCmdWndView.getInstance(), ActionEvent.ACTION_PERFORMED, "")));
    }

    /**
     * The text after the last newline; with no newline lastIndexOf gives -1, so the whole text is
     * taken.
     */
    private static String promptLine() throws Exception {
        final String[] text = new String[1];
        EventQueue.invokeAndWait(() -> {
            String all = XCmdWndView.getInstance().getText();
            text[0] = all.substring(all.lastIndexOf('\n') + 1);
        });
        return text[0];
    }

    // the hint key opens the popup for the call being typed (and leaves no ans behind); Escape closes the popup and keeps the line, a second Escape clears it.
    @Test
    public void hintOpensForTheCallAndEscapeClosesItBeforeClearingTheLine() throws Exception {
        Assume.assumeTrue("octave-cli is needed", OctaveEngine.isAvailable());
        Assume.assumeFalse("the Command Window view needs a display", java.awt.GraphicsEnvironment.isHeadless());
        // ans is cleared first so the check at the end shows only whether opening the hint left a
        // value behind.
        OctaveEngine.call(() -> OctaveEngine.eval("clear ans"));
        EventQueue.invokeAndWait(() -> {
            XCmdWndView view = XCmdWndView.getInstance();
            view.setCaretPosition(view.getDocument().getLength());
            view.replaceSelection("disp(");
        });
        run(CmdWinEditorKit.openFunctionHints);
        assertTrue(FunctionHints.isOpen());
        // The first Escape closes the popup only, and the line must keep "disp("; the second, with
        // no popup, clears the line.
        run(CmdWinEditorKit.escAction);
        assertFalse(FunctionHints.isOpen());
        assertTrue(promptLine(), promptLine().endsWith(">> disp("));
        run(CmdWinEditorKit.escAction);
        assertTrue(promptLine(), promptLine().equals(">> "));
        // exist returns 0 when no variable ans exists; trimming drops the newline disp prints.
        String ans = OctaveEngine.call(() -> OctaveEngine.eval("disp(exist('ans', 'var'))")).output.trim();
        assertTrue(ans, ans.equals("0"));
    }

    // the hint key is a toggle, and with nothing typed at the prompt it opens nothing.
    @Test
    public void secondRequestClosesAndEmptyPromptOpensNothing() throws Exception {
        Assume.assumeTrue("octave-cli is needed", OctaveEngine.isAvailable());
        Assume.assumeFalse("the Command Window view needs a display", java.awt.GraphicsEnvironment.isHeadless());
        EventQueue.invokeAndWait(() -> {
            XCmdWndView view = XCmdWndView.getInstance();
            view.setCaretPosition(view.getDocument().getLength());
            view.replaceSelection("max(");
        });
        run(CmdWinEditorKit.openFunctionHints);
        assertTrue(FunctionHints.isOpen());
        // A second hint request while the popup is open closes it.
        run(CmdWinEditorKit.openFunctionHints);
        assertFalse(FunctionHints.isOpen());
        // The popup is already closed, so this Escape clears "max(", and the request that follows
        // meets an empty prompt.
        run(CmdWinEditorKit.escAction);
        run(CmdWinEditorKit.openFunctionHints);
        assertFalse(FunctionHints.isOpen());
    }

    /** The text of the shown hint popup's editor pane, or "" when none shows. */
    private static String hintText() throws Exception {
        // Every showing window except the Command Window frame is searched, which leaves the
        // popup's texts.
        final StringBuilder text = new StringBuilder();
        EventQueue.invokeAndWait(() -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && w != sFrame) collectText(w, text);
        });
        return text.toString();
    }

    private static void collectText(Component c, StringBuilder text) {
        // An editor pane showing HTML returns its markup, which the caller strips.
        if (c instanceof JEditorPane) text.append(((JEditorPane) c).getText());
        if (c instanceof javax.swing.JLabel) text.append(((javax.swing.JLabel) c).getText());
        if (c instanceof Container) for (Component k : ((Container) c).getComponents()) collectText(k, text);
    }

    // for a function of the user's own file, the hint shows the inputs of its function line (read across a "..." continuation, comments dropped).
    @Test
    public void hintShowsTheSignatureOfTheUsersFunctionFile() throws Exception {
        Assume.assumeTrue("octave-cli is needed", OctaveEngine.isAvailable());
        Assume.assumeFalse("the Command Window view needs a display", java.awt.GraphicsEnvironment.isHeadless());
        File dir = Files.createTempDirectory("hints").toFile();
        File file = new File(dir, "hintdemo.m");
        // The function line runs past a "..." with "the first" after it onto the next line, where
        // "% sums" is a comment; varargin is expected to show as "...".
        Files.write(file.toPath(), ("% a demo\nfunction [total, count] = hintdemo(first, ... the first\n    second, varargin) % sums\n"
                + "  total = first + second; count = 2;\nend\n").getBytes("UTF-8"));
        // Deletion at exit runs in reverse order of registration, so the file goes before its
        // folder, which must be empty to be removed.
        file.deleteOnExit();
        dir.deleteOnExit();
        // Putting the folder on the engine's path lets it find hintdemo.
        OctaveEngine.call(() -> OctaveEngine.eval("addpath('" + dir.getPath() + "')"));
        EventQueue.invokeAndWait(() -> {
            XCmdWndView view = XCmdWndView.getInstance();
            view.setCaretPosition(view.getDocument().getLength());
            view.replaceSelection("hintdemo(1, ");
        });
        run(CmdWinEditorKit.openFunctionHints);
        assertTrue(FunctionHints.isOpen());
        // Tags and all whitespace are removed, so only the signature's characters are compared,
        // whatever the popup's layout.
        String hint = hintText().replaceAll("<[^>]*>", "").replaceAll("\\s+", "");
        // Both Escapes run before the assertion, closing the popup and then clearing the line, so
        // a failure still leaves an empty prompt.
        run(CmdWinEditorKit.escAction);
        run(CmdWinEditorKit.escAction);
        assertTrue(hint, hint.contains("hintdemo(first,second,...)"));
    }
}
