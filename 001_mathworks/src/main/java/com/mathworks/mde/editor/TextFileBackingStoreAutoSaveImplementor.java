package com.mathworks.mde.editor;

import com.mathworks.matlab.api.dataview.UiInfoProvider;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorEvent;
import com.mathworks.mde.autosave.AutoSaveImplementor;
import com.mathworks.mde.autosave.AutoSaveUtils;
import com.mathworks.widgets.datamodel.TextFileBackingStore;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * This implementation of AutoSaveImplementor makes use of a backing TextFileBackingStore to keep the Auto-Save File in sync
 * with the file's name in the backing store. So when the name of the file in the BackingStore changes, the Auto-Save File
 * also changes.
 */
public class TextFileBackingStoreAutoSaveImplementor implements AutoSaveImplementor {
    /**
     * Client property that holds the current autosave file on the editor.
     */
    public static final String AUTO_SAVE_FILE_CLIENT_PROPERTY = "autoSaveFile";

    private final Editor fEditor;
    private final TextFileBackingStore fBackingStore;
    private final UiInfoProvider fUiInfoProvider;
    private File fAutoSaveFile;


    public TextFileBackingStoreAutoSaveImplementor(final Editor editor, final TextFileBackingStore backingStore,
                                                   final UiInfoProvider uiInfoProvider) {
        if (editor == null) {
            throw new IllegalArgumentException("The given Editor cannot be null.");
        } else if (backingStore == null) {
            throw new IllegalArgumentException("The given TextFileBackingStore cannot be null.");
        } else if (uiInfoProvider == null) {
            throw new IllegalArgumentException("The given UiInfoProvider cannot be null.");
        }

        fEditor = editor;
        fBackingStore = backingStore;
        fUiInfoProvider = uiInfoProvider;

        // Setup an initial Auto-Save File and add the property change listener to update the file when needed.
        updateAndCreateAutoSaveFile();
        // Renaming or first saving the backing file moves the autosave file with it.
        fBackingStore.addPropertyChangeListener("backingData",
                                                createBackingDataPropertyChangeListener());
    }

    private PropertyChangeListener createBackingDataPropertyChangeListener() {
        return new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
                updateAndCreateAutoSaveFile();
            }
        };
    }

    public File getAutoSaveFile() {
        return fAutoSaveFile;
    }

    private void updateAndCreateAutoSaveFile() {
        // Saved files get an autosave name next to the file; unsaved buffers get one from the
        // short name and the directory in use when the buffer was created.
        fAutoSaveFile = fBackingStore.isPersistenceLocationSet() ?
                AutoSaveUtils.translateToAutoSaveFile(fBackingStore.getFile().getName(),
                                                      fBackingStore.getFile().getParent()) :
                AutoSaveUtils.translateBufferToAutoSaveFile(fUiInfoProvider.getShortName(),
                                                            fBackingStore.getDefaultDirectoryLocationAtTimeOfCreation().getAbsolutePath());

        //Create the autosave dir if it doesn't exist
        final File fAutoSaveFileDir = (fAutoSaveFile == null) ? null : fAutoSaveFile.getParentFile();
        if (fAutoSaveFileDir != null && !fAutoSaveFileDir.exists()) {
            try {
                FileUtils.forceMkdir(fAutoSaveFileDir);
            } catch (IOException ex) {
                // Failed to create the autosave directory, nothing we can do.
            }
        }
        // Property and event are refreshed on every update, even when the file is unchanged.
        fEditor.putProperty(AUTO_SAVE_FILE_CLIENT_PROPERTY, fAutoSaveFile);
        fEditor.fireEditorEvent(EditorEvent.AUTOSAVE_OPTIONS_CHANGED);
    }

    /**
     * If there is an autosave file and the Editor is dirty, then this method saves the contents of
     * the editor to the autosave file. Otherwise this is a no-op.
     *
     * @return File object for the autosave file.
     */
    public File autoSave() {
        try {
            // Clean documents are not written, so the autosave file can be older than the editor
            // or missing.
            if (fAutoSaveFile != null && fEditor.isDirty()) {
                // Written in the backing file's encoding so restoring keeps characters intact.
                com.mathworks.util.FileUtils.write(fEditor.getDocument(), fAutoSaveFile, fBackingStore.getFileEncoding());
                fEditor.fireEditorEvent(EditorEvent.AUTOSAVED);
            }
        } catch (IOException ex) {
            // The Autosave operation didn't work.  There is nothing we can do here about that.
        }

        // Returned even when nothing was written or the write failed.
        return fAutoSaveFile;
    }

    /**
     * Displays the given message on the editor's status bar.
     *
     * @param message the message to display.
     */
    public void setStatusText(String message) {
        fEditor.setStatusText(message);
    }

    /**
     * Request the implementor to update the auto-save file's location based on updates to the Auto-Save options.
     */
    public void autoSaveOptionsChanged() {
        updateAndCreateAutoSaveFile();
    }
}
