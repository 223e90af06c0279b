// Stand-in for the platform's data model widgets (com.mathworks.widgets.datamodel): data kept in a file on disk.
package com.mathworks.widgets.datamodel;

import com.mathworks.matlab.api.datamodel.StorageLocation;
import java.io.File;
import java.io.IOException;

public abstract class AbstractFileBackingStore<T> extends AbstractBackingStore<T> {

    /** Asked before the store writes to a file; may refuse. */
    public interface SaveInterceptor {
        boolean saveAboutToHappen(File file, AbstractBackingStore.UserInteractionModel model);
        boolean saveAsAboutToHappen(File previousFile, File newFile, AbstractBackingStore.UserInteractionModel model);
        File possiblyModifyFileToSaveAsTo(File file, String fileFilterDescription);
    }

    /** Sets up the file chooser of Save As. */
    public interface FileChooserSetupDelegate {
        void setupFileChooser(com.mathworks.mwswing.MJFileChooserPerPlatform fileChooser);
    }

    /** Names the file that Save As offers first. */
    public interface DefaultFileNameProvider {
        String getDefaultFileName();
    }

    /** Talks to the user through dialogs over a parent component (none when the parent is null). */
    public static class DialogInfoUserInteractionModel implements AbstractBackingStore.UserInteractionModel {
        private final java.awt.Component fParent;
        public DialogInfoUserInteractionModel(java.awt.Component parent) { fParent = parent; }
        public boolean areDialogsAllowed() { return fParent != null && !java.awt.GraphicsEnvironment.isHeadless(); }
        public void communicateError(String message, String title) {
            if (areDialogsAllowed()) javax.swing.JOptionPane.showMessageDialog(fParent, message, title, javax.swing.JOptionPane.ERROR_MESSAGE);
            else System.err.println(title + ": " + message);
        }
    }

    protected SaveInterceptor fSaveInterceptor = new SaveInterceptor() {
        public boolean saveAboutToHappen(File file, AbstractBackingStore.UserInteractionModel model) { return true; }
        public boolean saveAsAboutToHappen(File previousFile, File newFile, AbstractBackingStore.UserInteractionModel model) { return true; }
        public File possiblyModifyFileToSaveAsTo(File file, String fileFilterDescription) { return file; }
    };
    private FileChooserSetupDelegate fFileChooserSetupDelegate;
    private DefaultFileNameProvider fDefaultFileNameProvider;
    private File fFile;
    private long fLastModified;
    private final File fDefaultDirectory = new File(System.getProperty("user.dir"));

    public File getFile() { return fFile; }

    /** The content type of the file's language (by its extension); the given one while no file backs the data. */
    public String getPreferredContentType(String defaultContentType) {
        return fFile == null ? defaultContentType : com.mathworks.widgets.text.EditorLanguageUtils.getLanguageFromFilename(fFile.getName()).getMimeType();
    }

    public void setFile(File file) { doSetFile(file); }

    protected void doSetFile(File file) {
        File old = fFile;
        fFile = file;
        sync();
        firePropertyChange("backingData", old == null ? BACKING_DATA_EMPTY_VALUE : old.getAbsolutePath(),
                file == null ? BACKING_DATA_EMPTY_VALUE : file.getAbsolutePath());
    }

    public boolean isPersistenceLocationSet() { return fFile != null; }
    public boolean isReadOnly() { return fFile != null && fFile.exists() && !fFile.canWrite(); }
    public boolean isOutOfSync() { return fFile != null && fFile.exists() && fFile.lastModified() != fLastModified; }
    public void sync() { fLastModified = fFile == null ? 0 : fFile.lastModified(); }

    public StorageLocation getStorageLocation() {
        return fFile != null ? new FileStorageLocation(fFile) : new FutureFileStorageLocation(this);
    }

    public File getDefaultDirectoryLocationAtTimeOfCreation() { return fDefaultDirectory; }

    public void setSaveInterceptor(SaveInterceptor interceptor) { if (interceptor != null) fSaveInterceptor = interceptor; }
    public void setFileChooserSetupDelegate(FileChooserSetupDelegate delegate) { fFileChooserSetupDelegate = delegate; }
    public void setDefaultFileNameProvider(DefaultFileNameProvider provider) { fDefaultFileNameProvider = provider; }

    /** Writes the data to the file; true when written. */
    protected abstract boolean writeToFile(T data, File file, boolean storeNew, DialogInfoUserInteractionModel model) throws IOException;

    /** Reads the file into the data. */
    public void doLoad(T data) throws IOException { }

    public void load(T data) throws Exception {
        doLoad(data);
        sync();
        fireLoaded();
    }

    public boolean doSave(T data) throws Exception {
        if (fFile == null) return false;
        DialogInfoUserInteractionModel model = new DialogInfoUserInteractionModel(null);
        if (!fSaveInterceptor.saveAboutToHappen(fFile, model)) return false;
        return writeToFile(data, fFile, false, model);
    }

    public boolean notifyListenersIfSaved(boolean saved) {
        if (saved) { sync(); fireSaved(); }
        return saved;
    }

    public void save(T data) throws Exception { notifyListenersIfSaved(doSave(data)); }

    public boolean negotiateSave(T data, java.awt.Component parent) throws Exception {
        if (fFile == null) return negotiateSaveAs(data, parent);
        DialogInfoUserInteractionModel model = new DialogInfoUserInteractionModel(parent);
        if (!fSaveInterceptor.saveAboutToHappen(fFile, model)) return false;
        return notifyListenersIfSaved(writeToFile(data, fFile, false, model));
    }

    public boolean negotiateSaveAs(T data, java.awt.Component parent) throws Exception {
        if (java.awt.GraphicsEnvironment.isHeadless()) return false;
        if (!javax.swing.SwingUtilities.isEventDispatchThread()) {
            // the chooser and the listeners of the new file (Swing work) run on the event thread
            Object[] result = new Object[1];
            javax.swing.SwingUtilities.invokeAndWait(() -> {
                try {
                    result[0] = negotiateSaveAs(data, parent);
                } catch (Exception e) {
                    result[0] = e;
                }
            });
            if (result[0] instanceof Exception) throw (Exception) result[0];
            return (Boolean) result[0];
        }
        com.mathworks.mwswing.MJFileChooserPerPlatform chooser = new com.mathworks.mwswing.MJFileChooserPerPlatform(
                fFile != null ? fFile.getParentFile() : fDefaultDirectory);
        if (fFile != null) chooser.setSelectedFile(fFile);
        else if (fDefaultFileNameProvider != null) chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), fDefaultFileNameProvider.getDefaultFileName()));
        if (fFileChooserSetupDelegate != null) fFileChooserSetupDelegate.setupFileChooser(chooser);
        if (chooser.showSaveDialog(parent) != javax.swing.JFileChooser.APPROVE_OPTION) return false;
        File newFile = chooser.getSelectedFile();
        javax.swing.filechooser.FileFilter filter = chooser.getFileFilter();
        newFile = fSaveInterceptor.possiblyModifyFileToSaveAsTo(newFile, filter == null ? null : filter.getDescription());
        DialogInfoUserInteractionModel model = new DialogInfoUserInteractionModel(parent);
        if (!fSaveInterceptor.saveAsAboutToHappen(fFile, newFile, model)) return false;
        return doSaveAsWith(data, newFile, model);
    }

    public void doSaveAs(T data, File file) throws Exception {
        DialogInfoUserInteractionModel model = new DialogInfoUserInteractionModel(null);
        if (fSaveInterceptor.saveAsAboutToHappen(fFile, file, model)) doSaveAsWith(data, file, model);
    }

    private boolean doSaveAsWith(T data, File file, DialogInfoUserInteractionModel model) throws Exception {
        boolean saved = writeToFile(data, file, true, model);
        if (saved) { doSetFile(file); notifyListenersIfSaved(true); }
        return saved;
    }

    /** Writes a backup copy beside the file (its name with "~" added). */
    public void negotiateBackup(T data, java.awt.Component parent) throws Exception {
        if (fFile != null) writeToFile(data, new File(fFile.getPath() + "~"), true, new DialogInfoUserInteractionModel(parent));
    }
}
