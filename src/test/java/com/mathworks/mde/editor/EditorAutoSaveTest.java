/*
 * Checks that autosave writes an editor's unsaved text to a separate file in the same folder,
 * leaving the edited file's disk contents alone, and that compare-against-autosave is enabled only
 * once such an autosave exists. The store, editor, autosave implementor and compare actions are
 * all built and used inside one invokeAndWait block on the Swing event thread. Results are carried
 * out through small arrays and asserted afterwards on the test thread.
 */
package com.mathworks.mde.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mde.autosave.AutoSaveUtils;
import com.mathworks.mde.difftool.DiffAgainstAutosaveAction;
import com.mathworks.mde.editor.plugins.difftool.DiffToolInfoImpl;
import com.mathworks.widgets.datamodel.TextFileBackingStore;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.swing.Action;
import javax.swing.SwingUtilities;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EditorAutoSaveTest {
    @Rule
    public TemporaryFolder fFolder = new TemporaryFolder();

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    // autosave writes the unsaved text beside the file and leaves the file alone; compare-against-autosave is then offered
    @Test
    public void autoSaveWritesUnsavedTextAndEnablesTheComparison() throws Exception {
        // Resets autosave settings to their defaults, so preferences left by earlier runs can't
        // change whether or where the autosave file is written.
        AutoSaveUtils.restoreDefaultValues();
        final File file = fFolder.newFile("auto.m");
        Files.write(file.toPath(), "a = 1;\n".getBytes(StandardCharsets.UTF_8));
        // One-element and two-element arrays let the lambda hand results out, since locals
        // captured by a lambda must be effectively final.
        final File[] autoSaved = new File[1];
        final boolean[] enabled = new boolean[2];
        SwingUtilities.invokeAndWait(() -> {
            try {
                TextFileBackingStore store = TextFileBackingStore.createWithExistentBackingFile(file);
                EditorViewClient client = new EditorViewClient(store, new TextFileUiInfoProvider(store));
                Editor editor = client.getEditor();
                TextFileBackingStoreAutoSaveImplementor saver = new TextFileBackingStoreAutoSaveImplementor(editor, store, new TextFileUiInfoProvider(store));
                Action compare = new DiffAgainstAutosaveAction(new DiffToolInfoImpl(editor)).getAction();
                // Read before any autosave has happened; the later assertion expects this to be
                // false.
                enabled[0] = compare.isEnabled();
                // With no edits yet, autoSave must still return the same path that getAutoSaveFile
                // reports.
                assertEquals(saver.getAutoSaveFile(), saver.autoSave());
                editor.getDocument().insertString(editor.getLength(), "b = 2;\n", null);
                autoSaved[0] = saver.autoSave();
                // A fresh action is built so that its enabled state is computed after the
                // autosave, not taken from the instance made earlier.
                enabled[1] = new DiffAgainstAutosaveAction(new DiffToolInfoImpl(editor)).getAction().isEnabled();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertFalse("nothing to compare before the first autosave", enabled[0]);
        assertTrue(enabled[1]);
        // The autosave file must sit beside the edited file, in the same parent folder.
        assertEquals(file.getParentFile(), autoSaved[0].getParentFile());
        assertEquals("a = 1;\nb = 2;\n", read(autoSaved[0]));
        // The original file must still hold only its first line, which shows autosave did not
        // write through to it.
        assertEquals("a = 1;\n", read(file));
    }
}
