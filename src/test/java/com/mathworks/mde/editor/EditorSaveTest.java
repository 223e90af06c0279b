/*
 * Builds an editor on the Swing event thread over a text file store and checks two paths. First,
 * text inserted into an opened file and saved through negotiateSave reaches the disk. Second, an
 * untitled editor's save chooser offers a code-file filter whose description names the encoding.
 * Values are passed out of the invokeAndWait lambdas through arrays and asserted on the test
 * thread, and any checked exception is rethrown unchecked so the test fails.
 */
package com.mathworks.mde.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.mwswing.MJFileChooserPerPlatform;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.widgets.datamodel.TextFileBackingStore;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.swing.SwingUtilities;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EditorSaveTest {
    @Rule
    public TemporaryFolder fFolder = new TemporaryFolder();

    /** A file opened in the editor, changed and saved, holds the change on disk. */
    @Test
    public void fileOpenedChangedAndSavedHoldsTheChange() throws Exception {
        final File file = fFolder.newFile("demo.m");
        Files.write(file.toPath(), "x = 1;\n".getBytes(StandardCharsets.UTF_8));
        // Arrays carry results out of the lambda, whose captured locals must be effectively final.
        final boolean[] saved = new boolean[1];
        final String[] opened = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                TextFileBackingStore store = TextFileBackingStore.createWithExistentBackingFile(file);
                EditorViewClient client = new EditorViewClient(store, new TextFileUiInfoProvider(store));
                Editor editor = client.getEditor();
                // Captured before the insert, so this shows the text read from disk when the
                // editor was opened.
                opened[0] = editor.getText();
                editor.getDocument().insertString(editor.getLength(), "y = 2;\n", null);
                // negotiateSave returns whether the save went through; the test requires true
                // before it checks the file.
                saved[0] = editor.negotiateSave();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals("x = 1;\n", opened[0]);
        assertTrue(saved[0]);
        assertEquals("x = 1;\ny = 2;\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /** Saving an untitled file (Ctrl+S, Save As) offers the code files' filter, named in words with its encoding, in the file chooser. */
    @Test
    public void untitledFileSaveChooserOffersCodeFilesWithTheirEncoding() throws Exception {
        final java.util.List<String> filters = new java.util.ArrayList<String>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                // A store with no backing file stands for an untitled document, which is what
                // makes saving go through a file chooser.
                TextFileBackingStore store = TextFileBackingStore.createWithNoBackingFile();
                EditorViewClient client = new EditorViewClient(store, new TextFileUiInfoProvider(store));
                MJFileChooserPerPlatform chooser = new MJFileChooserPerPlatform();
                // The desktop's setup delegate installs the file filters on the chooser; only the
                // filter descriptions are collected.
                MatlabEditorApplication.createFileChooserSetupDelegate(client.getEditorView()).setupFileChooser(chooser);
                for (javax.swing.filechooser.FileFilter f : chooser.getChoosableFileFilters()) filters.add(f.getDescription());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Passes if any filter's description starts with "Code files (UTF-8)" and mentions "*.m".
        // The full list is the failure message.
        assertTrue(filters.toString(), filters.stream().anyMatch(d -> d.startsWith("Code files (UTF-8)") && d.contains("*.m")));
    }
}
