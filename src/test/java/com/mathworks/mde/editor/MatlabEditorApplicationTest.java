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

    // job 37: the editor application opens a file in the desktop once (opening it again gives the same editor), its text view paints the file's lines, and its edit is saved to the file
    @Test
    public void fileOpensOnceInTheDesktopAndSaves() throws Exception {
        Assume.assumeFalse("the editor group is a desktop window", GraphicsEnvironment.isHeadless());
        final File file = fFolder.newFile("opened.m");
        Files.write(file.toPath(), "a = 1;\n".getBytes(StandardCharsets.UTF_8));
        final Object[] seen = new Object[5];
        SwingUtilities.invokeAndWait(() -> {
            try {
                MatlabEditorApplication app = MatlabEditorApplication.getInstance();
                Editor first = app.openEditor(file);
                seen[0] = first;
                seen[1] = app.openEditor(file);
                seen[2] = app.getOpenEditors().contains(first);
                seen[4] = com.mathworks.widgets.PaintedText.paintsLine(first.getTextComponent(), 0);
                first.getDocument().insertString(0, "% note\n", null);
                seen[3] = first.negotiateSave();
                first.closeNoPrompt();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertSame(seen[0], seen[1]);
        assertTrue((Boolean) seen[2]);
        assertTrue((Boolean) seen[3]);
        assertTrue("the text view paints the file's first line", (Boolean) seen[4]);
        assertEquals("% note\na = 1;\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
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

    // job 42: where the debugger stops, the file is opened at the stopping line
    @Test
    public void debuggerStopOpensTheFileAtTheLine() throws Exception {
        Assume.assumeFalse("the editor group is a desktop window", GraphicsEnvironment.isHeadless());
        final File file = fFolder.newFile("stopped.m");
        Files.write(file.toPath(), "a = 1;\nb = 2;\nc = 3;\n".getBytes(StandardCharsets.UTF_8));
        final int[] line = {-1};
        SwingUtilities.invokeAndWait(() -> {
            Editor editor = MatlabEditorApplication.getInstance().openEditorForDebug(file, 3);
            line[0] = editor.getDocument().getDefaultRootElement().getElementIndex(editor.getCaretPosition());
            editor.closeNoPrompt();
        });
        assertEquals(2, line[0]);
    }
}
