/*
 * Drives the Command Window view with synthetic key and mouse events and with a Robot. It checks
 * that earlier output and the prompt cannot be changed, and that a press inside the selection
 * keeps that selection. It also checks that a word dragged on the command line moves, that the
 * next key follows it, and that prompt stripping touches only line starts. All tests but the last
 * need octave-cli and a display and are skipped without them. The tests share the singleton view
 * and one engine session, so each test that types on the command line empties it again, and text()
 * drains the engine and the event queue before every read.
 */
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

/** What the Command Window lets the user change: only the command line after the prompt. */
public class CommandWindowEditingTest {

    @BeforeClass
    public static void separatePreferences() throws Exception {
        // A directory already set from outside or by an earlier class in the same JVM is kept, so
        // all these classes share one preferences folder.
        if (System.getProperty("prefs.dir") == null) {
            File dir = Files.createTempDirectory("cmdwin-prefs").toFile();
            // deleteOnExit removes the directory at JVM exit only if it is empty by then.
            dir.deleteOnExit();
            System.setProperty("prefs.dir", dir.getPath());
        }
    }

    /**
     * Each round runs an empty job on the engine, which returns once the engine has reached it,
     * and then flushes the Swing queue so output the engine posted lands in the document;
     * repeating three times also drains work posted during an earlier flush.
     */
    private static String text() throws Exception {
        for (int i = 0; i < 3; i++) {
            OctaveEngine.call(() -> null);
            EventQueue.invokeAndWait(() -> { });
        }
        final String[] text = new String[1];
        EventQueue.invokeAndWait(() -> text[0] = XCmdWndView.getInstance().getText());
        return text[0];
    }

    /**
     * The event has no modifiers and time 0 and goes straight to processKeyEvent, so the view
     * handles it whether or not it owns the focus.
     */
    private static void key(int id, int code, char c) {
        XCmdWndView view = XCmdWndView.getInstance();
        view.processKeyEvent(new KeyEvent(view, id, 0, 0, code, c));
    }

    // with the caret in earlier output, typed text goes to the command line and Backspace never eats the prompt.
    @Test
    public void outputStaysAsItWasAndThePromptStays() throws Exception {
        Assume.assumeTrue("octave-cli is needed", OctaveEngine.isAvailable());
        Assume.assumeFalse("the Command Window view needs a display", java.awt.GraphicsEnvironment.isHeadless());
        // The Command Window is obtained on the event thread before any XCmdWndView call is made.
        EventQueue.invokeAndWait(CmdWin::getInstance);
        CmdWinMLIF.doExecuteCommand("disp('kept output 77')");
        final String before = text();
        final int outputAt = before.indexOf("kept output 77");
        assertTrue(before, outputAt >= 0);
        EventQueue.invokeAndWait(() -> {
            // The caret goes two characters into the output, for example between "ke" and "pt" of
            // "kept output 77".
            XCmdWndView.getInstance().setCaretPosition(outputAt + 2);
            key(KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, 'q');
        });
        String after = text();
        // Equality with before + "q" shows both that the output is untouched and that the typed
        // character landed at the very end, after the prompt.
        assertEquals(before + "q", after);
        EventQueue.invokeAndWait(() -> {
            // The first Backspace removes the q; the next two would reach into ">> ", so the
            // equality that follows shows the prompt's characters survive.
            for (int i = 0; i < 3; i++) key(KeyEvent.KEY_PRESSED, KeyEvent.VK_BACK_SPACE, '\b');
        });
        assertEquals(before, text());
        assertTrue(text().endsWith(">> "));
    }

    // a press inside the selection and a drag start dragging that text: the selection stays and no drag error comes.
    @Test
    public void draggingFromTheSelectionKeepsIt() throws Exception {
        Assume.assumeTrue("octave-cli is needed", OctaveEngine.isAvailable());
        Assume.assumeFalse("the Command Window view needs a display", java.awt.GraphicsEnvironment.isHeadless());
        // A shown frame gives the view real geometry, which modelToView needs to return a usable
        // rectangle.
        final javax.swing.JFrame[] frame = new javax.swing.JFrame[1];
        EventQueue.invokeAndWait(() -> {
            frame[0] = new javax.swing.JFrame("Command Window");
            frame[0].add(CmdWin.getInstance());
            frame[0].setSize(600, 400);
            frame[0].setVisible(true);
        });
        try {
            CmdWinMLIF.doExecuteCommand("disp('drag me 88')");
            final int at = text().indexOf("drag me 88");
            assertTrue(at >= 0);
            EventQueue.invokeAndWait(() -> {
                XCmdWndView view = XCmdWndView.getInstance();
                view.select(at, at + "drag me 88".length());
                java.awt.Rectangle r;
                try {
                    // The fourth character's rectangle lies inside the selected "drag me 88", so
                    // the press lands on selected text.
                    r = view.modelToView(at + 3);
                } catch (javax.swing.text.BadLocationException e) {
                    throw new AssertionError(e);
                }
                int mask = java.awt.event.InputEvent.BUTTON1_DOWN_MASK;
                long when = System.currentTimeMillis();
                // Two pixels below the rectangle's top keeps the point inside the text line; click
                // count 1 with button 1 held makes this a plain left press.
                view.dispatchEvent(new java.awt.event.MouseEvent(view, java.awt.event.MouseEvent.MOUSE_PRESSED, when, mask, r.x, r.y + 2, 1, false, java.awt.event.MouseEvent.BUTTON1));
                // Fifty milliseconds later the pointer moves 20 pixels right with the button still
                // held, which starts a drag instead of a click.
                view.dispatchEvent(new java.awt.event.MouseEvent(view, java.awt.event.MouseEvent.MOUSE_DRAGGED, when + 50, mask, r.x + 20, r.y + 2, 0, false, 0));
            });
            final String[] selected = new String[1];
            EventQueue.invokeAndWait(() -> selected[0] = XCmdWndView.getInstance().getSelectedText());
            assertEquals("drag me 88", selected[0]);
        } finally {
            // The frame is disposed even when an assertion fails, so the next test does not find
            // it still showing.
            EventQueue.invokeAndWait(() -> frame[0].dispose());
        }
    }

    // a word of the command line dragged to its end moves there, and the key typed next follows it (the window keeps the keys)
    @Test
    public void aDraggedWordMovesAndTheNextKeyFollowsIt() throws Exception {
        Assume.assumeTrue("octave-cli is needed", OctaveEngine.isAvailable());
        Assume.assumeFalse("the Command Window view needs a display", java.awt.GraphicsEnvironment.isHeadless());
        final javax.swing.JFrame[] frame = new javax.swing.JFrame[1];
        // Index 0 is the press point on the word and index 1 the drop point past the line end,
        // both later turned into screen coordinates.
        final java.awt.Point[] from = new java.awt.Point[2];
        EventQueue.invokeAndWait(() -> {
            frame[0] = new javax.swing.JFrame("Command Window");
            frame[0].add(CmdWin.getInstance());
            frame[0].setBounds(0, 0, 600, 400);
            frame[0].setVisible(true);
        });
        try {
            text();
            EventQueue.invokeAndWait(() -> {
                XCmdWndView view = XCmdWndView.getInstance();
                // The Robot sends real keys to whichever component has the focus, so the view must
                // hold it before the final x is pressed.
                view.requestFocus();
                view.setCaretPosition(view.getDocument().getLength());
                view.replaceSelection("aaa bbb ccc");
            });
            Thread.sleep(1000);
            EventQueue.invokeAndWait(() -> {
                XCmdWndView view = XCmdWndView.getInstance();
                int at = view.getText().lastIndexOf("bbb");
                view.select(at, at + 3);
                try {
                    // The word is taken at its middle character and the drop at the document end,
                    // the end of the command line.
                    java.awt.Rectangle word = view.modelToView(at + 1), end = view.modelToView(view.getDocument().getLength());
                    from[0] = new java.awt.Point(word.x + 2, word.y + word.height / 2);
                    // Fifteen pixels past the last character puts the drop clearly beyond the end
                    // of the text.
                    from[1] = new java.awt.Point(end.x + 15, end.y + end.height / 2);
                } catch (javax.swing.text.BadLocationException e) {
                    throw new AssertionError(e);
                }
                // Robot moves work in screen coordinates, unlike modelToView's view coordinates.
                javax.swing.SwingUtilities.convertPointToScreen(from[0], view);
                javax.swing.SwingUtilities.convertPointToScreen(from[1], view);
            });
            java.awt.Robot robot = new java.awt.Robot();
            robot.setAutoDelay(40);
            robot.mouseMove(from[0].x, from[0].y);
            robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
            // Moving in 4-pixel steps along the word's row gives the view a run of drag events
            // instead of one jump.
            for (int x = from[0].x + 4; x < from[1].x; x += 4) robot.mouseMove(x, from[0].y);
            robot.mouseMove(from[1].x, from[1].y);
            robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
            Thread.sleep(1000);
            robot.keyPress(KeyEvent.VK_X);
            robot.keyRelease(KeyEvent.VK_X);
            Thread.sleep(500);
            // Taking "bbb" out of "aaa bbb ccc" leaves "aaa  ccc" with two spaces; the word goes
            // to the end as "aaa  cccbbb", and the x follows the moved text.
            assertTrue(text(), text().endsWith(">> aaa  cccbbbx"));
        } finally {
            EventQueue.invokeAndWait(() -> {
                // the command line is left empty for the next test
                XCmdWndView view = XCmdWndView.getInstance();
                // Everything after the last prompt is the command line; its three characters ">> "
                // are skipped so only the typed text is removed.
                view.select(view.getText().lastIndexOf(">> ") + 3, view.getDocument().getLength());
                view.replaceSelection("");
                frame[0].dispose();
            });
        }
    }

    // text copied from the window or handed to the Function Browser loses the prompts at line starts, and only those.
    @Test
    public void promptsAreStrippedOnlyAtLineStarts() {
        // The line-start prompts ">> " and "K>> " go, after both "\r\n" and "\n", and each line
        // ending stays as it was; the ">> " in the middle of "c >> 3" stays.
        assertEquals("a = 1\r\nb = 2\nc >> 3", Prompt.stripPrompts(">> a = 1\r\nK>> b = 2\nc >> 3"));
        // With no prompt at a line start the text comes back unchanged.
        assertEquals("x >> y", Prompt.stripPrompts("x >> y"));
    }
}
