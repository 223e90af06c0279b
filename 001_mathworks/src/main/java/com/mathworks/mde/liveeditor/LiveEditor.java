package com.mathworks.mde.liveeditor;

import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.matlab.api.datamodel.StorageLocation;
import com.mathworks.mde.liveeditor.widget.rtc.AbstractDocumentBackingStore;
import com.mathworks.mde.liveeditor.widget.rtc.RichDocument;
import com.mathworks.services.mlx.MlxFileUtils;

import java.awt.Component;
import java.io.File;

public final class LiveEditor {

    private final RichDocument fRichDocument;
    private final AbstractDocumentBackingStore fBackingStore;
    private String fPendingName;
    private String fFileExtension;
    private static int sUntitledCount;
    private static final String UNTITLED_FILENAME = "untitled";


    public LiveEditor(AbstractDocumentBackingStore backingStore, RichDocument richDocument) {

        fRichDocument = richDocument;
        fBackingStore = backingStore;
        // The extension is read once here. A later change to the backing store's extension is not
        // seen by this instance.
        fFileExtension = fBackingStore.getFileExtension();

    }

    public String getFileExtension() {
        return fFileExtension;
    }

    RichDocument getRichDocument() {
        return fRichDocument;
    }

    /**
     * Get long name for this instance.
     *
     * If the instance has an associated file, then that file's path is returned. Otherwise, some
     * modified form of untitled is used.
     */
    public String getLongName() {
        File file = fBackingStore.getFile();
        // With no file, the long name and the short name are the same pending name.
        return file == null ? getPendingName() : file.getPath();
    }

    /**
     * Get short name for this instance.
     *
     * If the instance has an associated file, then that file's name is returned. Otherwise, some
     * modified form of untitled is used.
     */
    public String getShortName() {
        File file = fBackingStore.getFile();
        return file == null ? getPendingName() : file.getName();
    }

    /**
     * Save the instance to its backing store.
     */
    public void save() throws Exception {
        fBackingStore.save(fRichDocument);
    }

    /**
     * Save the instance to its backing store.
     */
    public void save(boolean saveOnBlur) throws Exception {
        // The blur flag is set on the backing store and kept there, so it also applies to later
        // saves made through save().
        fBackingStore.setSaveOnBlur(saveOnBlur);
        save();
    }

    /**
     * Save the instance to its backing store. Return true if save succeed, otherwise, return false.
     */
    public boolean saveWithResult(boolean saveOnBlur) throws Exception {
        fBackingStore.setSaveOnBlur(saveOnBlur);
        return fBackingStore.saveWithResult(fRichDocument);
    }

    /**
     * If the instance has pending modifications, then prompt the user for a save action and return
     * true if user proceeds or false if user cancels.
     */
    public boolean negotiateSave(Component parent) throws Exception {
        return fBackingStore.negotiateSave(fRichDocument, parent);
    }

    /**
     * Prompt the user for a save as action and return true if user proceeds or false if user
     * cancels.
     */
    public boolean negotiateSaveAs(Component parent) throws Exception {
        return fBackingStore.negotiateSaveAs(fRichDocument, parent);
    }

    /**
     * Load the instance from its backing store.
     */
    public void load() throws Exception {
        fBackingStore.load(fRichDocument);
    }

    public File getFile() {
        return fBackingStore.getFile();
    }

    public void setFile(File file) {
        fBackingStore.setFile(file);
    }

    StorageLocation getStorageLocation() {
        return fBackingStore.getStorageLocation();
    }

    public void setPendingName(String pendingName) {
        fPendingName = pendingName;
    }

    /**
     * The untitled name is drawn on first use and then kept, so the short and long names stay
     * stable. Calling this also uses up a counter value.
     */
    private String getPendingName() {
        if (fPendingName == null) {
            fPendingName = getNextUntitledFilename();
        }
        return fPendingName;
    }

    public BackingStore<RichDocument> getBackingStore() {
        return fBackingStore;
    }

    private String getNextUntitledFilename() {
        // The counter is static and shared by every instance. It only grows, so numbers are never
        // reused, even after untitled editors close.
        sUntitledCount++;

        String label = UNTITLED_FILENAME;
        // The first untitled name has no number. Numbering starts at 2.
        if(sUntitledCount > 1){
            label = label + sUntitledCount;
        }
        // Only the "mlx" extension gets a suffix: the first untitled name is "untitled.mlx" and
        // the third is "untitled3.mlx". Any other extension yields a bare "untitled" or
        // "untitled3".
        String extension = fFileExtension.equals("mlx") ? '.'+fFileExtension : "";
        return label+extension;

    }

    public static int getUntitledCount() {
        return sUntitledCount;
    }
    
    public boolean supportsLiveCodeFile() {
        // When no file is set, the check runs on the pending name. An untitled editor counts as a
        // live code file only if that name ends in the mlx form.
        return MlxFileUtils.isMlxFile(getLongName());
    }
}
