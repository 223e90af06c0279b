package com.mathworks.mde.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mathworks.matlab.api.editor.Editor;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.swing.SwingUtilities;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MatlabEditorApplicationTest {
    @Rule
    public TemporaryFolder fFolder = new TemporaryFolder();

    @org.junit.BeforeClass
    public static void usePrivatePrefsFolder() throws Exception {
        if (System.getProperty("prefs.dir") == null) {
            File dir = Files.createTempDirectory("editor-prefs").toFile();
            dir.deleteOnExit();
            System.setProperty("prefs.dir", dir.getPath());
        }
    }

    // job 37: the editor application opens a file in the desktop once (opening it again gives the same editor), its text view paints the file's lines, Ctrl+S saves its edit to the file, Ctrl+Z undoes typing, Ctrl+W closes it; job 52: the opened file joins the autosave timer
    @Test
    public void fileOpensOnceInTheDesktopAndSaves() throws Exception {
        Assume.assumeFalse("the editor group is a desktop window", GraphicsEnvironment.isHeadless());
        final File file = fFolder.newFile("opened.m");
        Files.write(file.toPath(), "a = 1;\n".getBytes(StandardCharsets.UTF_8));
        final Object[] seen = new Object[7];
        SwingUtilities.invokeAndWait(() -> {
            try {
                MatlabEditorApplication app = MatlabEditorApplication.getInstance();
                int autoSaved = com.mathworks.mde.autosave.AutoSaveTimer.getInstance().getAutoSaveImplementorCount();
                Editor first = app.openEditor(file);
                seen[6] = com.mathworks.mde.autosave.AutoSaveTimer.getInstance().getAutoSaveImplementorCount() - autoSaved;
                seen[0] = first;
                seen[1] = app.openEditor(file);
                seen[2] = app.getOpenEditors().contains(first);
                seen[4] = com.mathworks.widgets.PaintedText.paintsLine(first.getTextComponent(), 0);
                first.getDocument().insertString(0, "% note\n", null);
                javax.swing.text.JTextComponent text = first.getTextComponent();
                // a slip typed, then Ctrl+Z takes it back
                first.getDocument().insertString(0, "x", null);
                SwingUtilities.processKeyBindings(new java.awt.event.KeyEvent(text, java.awt.event.KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                        java.awt.event.InputEvent.CTRL_DOWN_MASK, java.awt.event.KeyEvent.VK_Z, java.awt.event.KeyEvent.CHAR_UNDEFINED));
                // the user presses Ctrl+S in the text
                SwingUtilities.processKeyBindings(new java.awt.event.KeyEvent(text, java.awt.event.KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                        java.awt.event.InputEvent.CTRL_DOWN_MASK, java.awt.event.KeyEvent.VK_S, java.awt.event.KeyEvent.CHAR_UNDEFINED));
                seen[3] = !first.isDirty();
                // then Ctrl+W: the saved file closes
                SwingUtilities.processKeyBindings(new java.awt.event.KeyEvent(text, java.awt.event.KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                        java.awt.event.InputEvent.CTRL_DOWN_MASK, java.awt.event.KeyEvent.VK_W, java.awt.event.KeyEvent.CHAR_UNDEFINED));
                seen[5] = first.isOpen();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertSame(seen[0], seen[1]);
        assertEquals(1, seen[6]);
        assertTrue((Boolean) seen[2]);
        assertTrue((Boolean) seen[3]);
        assertTrue("the text view paints the file's first line", (Boolean) seen[4]);
        assertEquals(false, seen[5]);
        assertEquals("% note\na = 1;\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    // job 37: closing a changed file asks whether to save it; Cancel keeps it open, No closes it unsaved
    @Test
    public void closingAChangedFileAsksToSave() throws Exception {
        Assume.assumeFalse("the editor group is a desktop window", GraphicsEnvironment.isHeadless());
        final File file = fFolder.newFile("changed.m");
        Files.write(file.toPath(), "a = 1;\n".getBytes(StandardCharsets.UTF_8));
        final Editor[] editor = new Editor[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                editor[0] = MatlabEditorApplication.getInstance().openEditor(file);
                editor[0].getDocument().insertString(0, "b = 2;\n", null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        for (int answer : new int[]{javax.swing.JOptionPane.CANCEL_OPTION, javax.swing.JOptionPane.NO_OPTION}) {
            SwingUtilities.invokeLater(() -> {
                com.mathworks.widgets.desk.Desktop desktop = EditorStartup.getParentDesktop();
                for (com.mathworks.widgets.desk.DTClient c : desktop.getClients()) {
                    if (c.getComponent() != null && SwingUtilities.isDescendingFrom(editor[0].getTextComponent(), c.getComponent())) desktop.closeClient(c);
                }
            });
            javax.swing.JOptionPane question = null;
            for (long end = System.currentTimeMillis() + 10000; question == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
                for (java.awt.Window w : java.awt.Window.getWindows()) {
                    if (w.isShowing() && w instanceof javax.swing.JDialog && ((javax.swing.JDialog) w).getContentPane().getComponent(0) instanceof javax.swing.JOptionPane) {
                        question = (javax.swing.JOptionPane) ((javax.swing.JDialog) w).getContentPane().getComponent(0);
                    }
                }
            }
            assertTrue("a question is asked", question != null);
            assertTrue(String.valueOf(question.getMessage()), String.valueOf(question.getMessage()).contains("changed.m"));
            final javax.swing.JOptionPane asked = question;
            SwingUtilities.invokeAndWait(() -> asked.setValue(answer));
            Thread.sleep(500);
            final boolean[] open = new boolean[1];
            SwingUtilities.invokeAndWait(() -> open[0] = editor[0].isOpen());
            assertEquals(answer == javax.swing.JOptionPane.CANCEL_OPTION, open[0]);
        }
        assertEquals("a = 1;\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    // job 50: choosing a file from the recent-files menu opens it in the editor
    @Test
    public void recentFileItemOpensItsFile() throws Exception {
        Assume.assumeFalse("the editor group is a desktop window", GraphicsEnvironment.isHeadless());
        final File file = fFolder.newFile("recent.m");
        Files.write(file.toPath(), "r = 1;\n".getBytes(StandardCharsets.UTF_8));
        final Object[] seen = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            new MRUFileAction(file.getPath(), "1 recent.m").actionPerformed(new java.awt.event.ActionEvent(this, 0, ""));
            Editor opened = MatlabEditorApplication.getInstance().findEditor(new com.mathworks.widgets.datamodel.FileStorageLocation(file));
            seen[0] = opened == null ? null : opened.getText();
            if (opened != null) opened.closeNoPrompt();
        });
        assertEquals("r = 1;\n", seen[0]);
    }

    private static Editor editorOf(File file) throws Exception {
        final Editor[] editor = new Editor[1];
        for (int i = 0; i < 100 && editor[0] == null; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> editor[0] = MatlabEditorApplication.getInstance().findEditor(
                    new com.mathworks.widgets.datamodel.FileStorageLocation(file)));
        }
        return editor[0];
    }

    // job 42: where the engine stops at a breakpoint, it waits at its debug prompt and the file is opened at the stopping line;
    // the editor's Continue is the run key's action there; Step In opens the called function's file, in front, with the arrow at its line
    @Test
    public void debuggerStopOpensTheFileAtTheLine() throws Exception {
        Assume.assumeFalse("the editor group is a desktop window", GraphicsEnvironment.isHeadless());
        Assume.assumeTrue("octave-cli is needed", com.mathworks.jmi.OctaveEngine.isAvailable());
        final File file = fFolder.newFile("stopped.m");
        Files.write(file.toPath(), "function stopped()\na = 1;\ncallee();\nend\n".getBytes(StandardCharsets.UTF_8));
        final File callee = fFolder.newFile("callee.m");
        Files.write(callee.toPath(), "function callee()\nc = 3;\nend\n".getBytes(StandardCharsets.UTF_8));
        com.mathworks.jmi.DesktopStart.main(new String[0]);
        EditorStartup.getInDebugMode();
        com.mathworks.jmi.OctaveEngine.consoleEval("addpath('" + file.getParent() + "'); dbstop in stopped at 3");
        com.mathworks.jmi.OctaveEngine.post(() -> com.mathworks.jmi.OctaveEngine.consoleEval("stopped()"));
        final Editor[] editor = {editorOf(file), null};
        assertTrue(EditorStartup.getInDebugMode());
        final Object[] seen = new Object[4];
        for (int i = 0; i < 100 && seen[1] != com.mathworks.widgets.debug.DebuggerManager.getInstance().getContinueActionNoEcho(); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                seen[0] = editor[0].getDocument().getDefaultRootElement().getElementIndex(editor[0].getCaretPosition());
                seen[1] = ((javax.swing.JComponent) ((EditorViewClient) editor[0].getComponent()).getEditorView().getSyntaxTextPane()).getActionMap().get("debug-continue");
            });
        }
        assertEquals(2, seen[0]);
        assertSame(com.mathworks.widgets.debug.DebuggerManager.getInstance().getContinueActionNoEcho(), seen[1]);
        com.mathworks.widgets.debug.DebuggerManager.getInstance().getStepInActionNoEcho().actionPerformed(null);
        editor[1] = editorOf(callee);
        for (int i = 0; i < 100 && seen[3] == null; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                ExecutionArrowDisplay arrow = (ExecutionArrowDisplay) ((MatlabEditor) editor[1]).getExecutionArrowMargin();
                int at = ((com.mathworks.widgets.text.mcode.MExecutionDisplayAdapter) arrow.getExecutionAdapters().get(0)).getCurrentLine();
                if (at > 0) seen[3] = at;
                seen[2] = editor[1].getComponent().isShowing();
            });
        }
        com.mathworks.jmi.OctaveEngine.consoleEval("dbquit");
        SwingUtilities.invokeAndWait(() -> { editor[0].closeNoPrompt(); editor[1].closeNoPrompt(); });
        assertEquals(2, seen[3]);
        assertEquals(true, seen[2]);
    }
}
