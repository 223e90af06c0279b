/*
 * Adapts one open Editor to the diff tool's file and unsaved-changes interfaces, answering
 * questions about the editor's file, autosave file, dirty state and text. Most getters pass
 * straight through to the wrapped editor. Several first call checkEditorPresent, which throws a
 * localized RuntimeException when no editor is held.
 */
package com.mathworks.mde.editor.plugins.difftool;

import com.mathworks.matlab.api.datamodel.StorageLocation;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mde.difftool.FileDiffToolInfo;
import com.mathworks.mde.difftool.UnsavedChangesDiffToolInfo;
import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.widgets.datamodel.FileStorageLocation;

import java.awt.Component;
import java.io.File;

public class DiffToolInfoImpl implements FileDiffToolInfo, UnsavedChangesDiffToolInfo
{
    private final Editor fEditor;

    public DiffToolInfoImpl(Editor editor)
    {
        fEditor = editor;
    }

    public File getFile()
    {
        checkEditorPresent();
        final StorageLocation storageLocation = fEditor.getStorageLocation();
        // Only file-backed storage yields a File; any other kind of storage location gives null.
        return storageLocation instanceof FileStorageLocation ? ((FileStorageLocation)storageLocation).getFile() : null;
    }

    public File getAutoSaveFile()
    {
        assert fEditor != null;
        // The autosave file is kept as an editor property under this key. It may be absent, and
        // then null is returned.
        final Object obj = fEditor.getProperty("autoSaveFile");
        assert obj == null || obj instanceof File;
        return (File)obj;
    }

    public Component getComponentForDialog()
    {
        assert fEditor != null;
        return fEditor.getComponent();
    }

    public void executeDiffRunnable(Runnable runnable)
    {
        assert fEditor != null;
        // The diff runs only if the editor's save negotiation returns true; otherwise the runnable
        // is dropped.
        if (fEditor.negotiateSave())
            runnable.run();
    }

    public boolean isDirty()
    {
        checkEditorPresent();
        return fEditor.isDirty();
    }

    public boolean isBuffer()
    {
        checkEditorPresent();
        return fEditor.isBuffer();
    }

    public boolean isSingleFileActive()
    {
        //Always true for editor
        return true;
    }

    /**
     * @return the text
     */
    public String getText()
    {
        checkEditorPresent();
        return fEditor.getTextWithSystemLineEndings();
    }

    private void checkEditorPresent()
    {
        if (fEditor == null)
            throw new RuntimeException(EditorUtils.lookup("msg.FileNoLongerOpen"));
    }
}
