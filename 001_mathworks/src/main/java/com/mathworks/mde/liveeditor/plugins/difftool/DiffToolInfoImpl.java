package com.mathworks.mde.liveeditor.plugins.difftool;

import com.mathworks.mde.difftool.FileDiffToolInfo;
import com.mathworks.mde.difftool.UnsavedChangesDiffToolInfo;
import com.mathworks.mde.liveeditor.LiveEditorApplication;
import com.mathworks.mde.liveeditor.LiveEditorClient;
import com.mathworks.mde.liveeditor.LiveEditorDirtyState;
import com.mathworks.mde.liveeditor.widget.rtc.AbstractDocumentBackingStore;
import com.mathworks.mde.liveeditor.widget.rtc.RichDocument;
import com.mathworks.services.mlx.MlxFileUtils;

import java.awt.Component;
import java.io.File;

/**
 * Adapts one Live Editor document to the diff tool, reporting its file, text, autosave file and
 * dirty state through the backing store and dirty-state objects it is given.
 */
public class DiffToolInfoImpl implements FileDiffToolInfo, UnsavedChangesDiffToolInfo {

    private LiveEditorDirtyState fDirtyState;
    private RichDocument fDocument;
    private Component fComponent;
    private AbstractDocumentBackingStore fBackingStore;

    public DiffToolInfoImpl(RichDocument document, AbstractDocumentBackingStore backingStore, LiveEditorDirtyState dirtyState, Component component) {

        this.fDocument = document;
        this.fDirtyState = dirtyState;
        this.fComponent = component;
        this.fBackingStore = backingStore;
    }

    /**
     * @return the file
     */
    public File getFile() {
        return fBackingStore.getFile();
    }

    /**
     * @return the text in the file/buffer/unsaved buffer.
     */
    public String getText() {
        // Starts empty so a failed content read yields "" rather than null.
        String text = "";
        
        try {
            // Asks the document for its content in the "m" form; the cast assumes that form comes
            // back as a String.
            text = (String) fDocument.getContent("m");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        return text;
        
    }

    /**
     * @return the file on disk which contains the auto-saved text.
     */
    public File getAutoSaveFile() {
        // The client is looked up by the document's unique key on every call, so a closed editor
        // gives null here.
        LiveEditorClient client = LiveEditorApplication.findLiveEditorClient(fDocument.getUniqueKey());
        
        if(client != null) {
            // The cast assumes the client stores the autosave location under "AutoSaveFile" as a
            // File.
            return (File) client.getProperty("AutoSaveFile");
        }
        
        return null;
    }

    /**
     * @param filename name of the file to check
     * @return true if plain code is supported in the Live Editor and the file is not an MLX file
     */
    private boolean isMFile(String filename){
        return MlxFileUtils.isPlainCodeInLiveEditorSupported() && !MlxFileUtils.isMlxFile(filename);
    }
    
    /**
     * @return a component to act as a parent dialog
     */
    public Component getComponentForDialog() {
        return fComponent;
    }

    /**
    *  Run a Runnable where all dirty content from this component has been committed.
    */
    public void executeDiffRunnable(Runnable runnable) {
        try {
            // A save is offered only when there are unsaved changes; a clean document goes
            // straight to the runnable.
            if (fDirtyState.isDirty()) {
                if (fBackingStore.negotiateSave(fDocument, fComponent)) {
                    // Dirty is cleared only when the save negotiation reports success, so a
                    // declined save keeps the document dirty.
                    fDirtyState.setDirty(false);
                }
            }
            // The runnable runs whether or not the save happened; any exception from the save or
            // the runnable is swallowed here.
            runnable.run();
        } catch (Exception e) {
        }
    }

     /**
     * @return true if there are any changes since the last save
     */
    public boolean isDirty() {
        return fDirtyState.isDirty();
    }

    /**
     * @return true if the diff-tool is working on a scratch-buffer
     */
    public boolean isBuffer() {
        // A document with no persistence location counts as a scratch buffer.
        return !fBackingStore.isPersistenceLocationSet();
    }

    /**
     * @return always true; a single file is active.
     */
    public boolean isSingleFileActive() {
        return true;
    }

}
