/*
 * Opens the editor on a temporary script file, finds its frame by the path in the title and finds
 * its SyntaxTextPane by walking the component tree. It then drives the editor and records what its
 * listeners are told. One test checks the shown text and an event with no file, and the other
 * edits the text, presses the SaveClose button and checks both the file and the event.
 */
package com.mathworks.mlwidgets.interactivecallbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import javax.swing.SwingUtilities;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InteractiveCallbackEditorTest {
    /**
     * Gives each test its own folder, which is deleted afterwards.
     */
    @Rule
    public TemporaryFolder fFolder = new TemporaryFolder();

    /** The small editor shows the file it is given, and closing it without saving tells the listeners no file. */
    @Test
    public void showsTheFileAndCancelGivesNoFile() throws Exception {
        // Both tests need a display and are skipped when headless.
        assumeFalse(GraphicsEnvironment.isHeadless());
        final File file = fFolder.newFile("callback.m");
        Files.write(file.toPath(), "disp(42)\n".getBytes(StandardCharsets.UTF_8));
        final List<InteractiveCallbackEvent> events = new ArrayList<InteractiveCallbackEvent>();
        final String[] shown = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            InteractiveCallbackEditor editor = new InteractiveCallbackEditor(new Rectangle(10, 10, 300, 200), file.getPath(), "fallback");
            // events::add keeps every event so that their count can be checked.
            editor.addInteractiveCallbackListener(events::add);
            // The frame is found through Frame.getFrames even though the editor is not made
            // visible here.
            shown[0] = findPane(new java.awt.Component[] {frameFor(file.getPath())}).getText();
            // This call is expected to send exactly one event, and that event's file name is
            // expected to be null.
            editor.fireCallback(file.getPath());
        });
        assertEquals("disp(42)\n", shown[0]);
        assertEquals(1, events.size());
        assertNull(events.get(0).getFileName());
    }


    // Save and Close writes the edit to the file and tells the listeners that file
    @Test
    public void saveAndCloseWritesTheEditAndGivesTheFile() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        final File file = fFolder.newFile("saved.m");
        Files.write(file.toPath(), "disp(1)\n".getBytes(StandardCharsets.UTF_8));
        // The listener may run after invokeAndWait returns, so the test waits on a latch instead
        // of reading told at once.
        final java.util.concurrent.CountDownLatch closed = new java.util.concurrent.CountDownLatch(1);
        final String[] told = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            InteractiveCallbackEditor editor = new InteractiveCallbackEditor(new Rectangle(10, 10, 300, 200), file.getPath());
            editor.addInteractiveCallbackListener(e -> {
                told[0] = e.getFileName();
                closed.countDown();
            });
            editor.setVisible(true);
            java.awt.Frame frame = frameFor(file.getPath());
            com.mathworks.widgets.SyntaxTextPane pane = findPane(new java.awt.Component[] {frame});
            // With the caret at 0 and nothing selected, replaceSelection inserts at the start,
            // giving "x = 2;\ndisp(1)\n".
            pane.setCaretPosition(0);
            pane.replaceSelection("x = 2;\n");
            saveAndClose(frame.getComponents()).doClick();
        });
        // await returns true only if the listener ran within 10 seconds.
        assertEquals(true, closed.await(10, java.util.concurrent.TimeUnit.SECONDS));
        assertEquals(file.getPath(), told[0]);
        assertEquals("x = 2;\ndisp(1)\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Returns the first frame whose title contains the path, or null.
     */
    private static java.awt.Frame frameFor(String path) {
        for (java.awt.Frame f : java.awt.Frame.getFrames()) if (f.getTitle().contains(path)) return f;
        return null;
    }

    /**
     * Searches depth first for the button whose action command is "SaveClose" and returns null if
     * there is none.
     */
    private static javax.swing.AbstractButton saveAndClose(java.awt.Component[] components) {
        for (java.awt.Component c : components) {
            if (c instanceof javax.swing.AbstractButton && "SaveClose".equals(((javax.swing.AbstractButton) c).getActionCommand())) return (javax.swing.AbstractButton) c;
            if (c instanceof java.awt.Container) {
                javax.swing.AbstractButton b = saveAndClose(((java.awt.Container) c).getComponents());
                if (b != null) return b;
            }
        }
        return null;
    }
    /**
     * Searches depth first and returns the first SyntaxTextPane found, or null.
     */
    private static com.mathworks.widgets.SyntaxTextPane findPane(java.awt.Component[] components) {
        for (java.awt.Component c : components) {
            if (c instanceof com.mathworks.widgets.SyntaxTextPane) return (com.mathworks.widgets.SyntaxTextPane) c;
            if (c instanceof java.awt.Container) {
                com.mathworks.widgets.SyntaxTextPane p = findPane(((java.awt.Container) c).getComponents());
                if (p != null) return p;
            }
        }
        return null;
    }
}
