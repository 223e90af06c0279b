/*
 * Base backing store that binds a `RichDocument` to a file on disk. It normalizes each file it is
 * given, fills the document from the file when that file exists, and wraps a save so that its
 * result passes through listener notification. It reports save errors either through a UI model or
 * through a modal error dialog. It also builds Callables that read named document parts when they
 * are called. Subclasses supply the extension and the preferred content type through the protected
 * fields.
 */
package com.mathworks.mde.liveeditor.widget.rtc;

import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.mde.liveeditor.client.Utilities;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.widgets.datamodel.AbstractBackingStore;
import com.mathworks.widgets.datamodel.AbstractFileBackingStore;
import com.mathworks.widgets.desk.DTFrame;
import com.mathworks.widgets.desk.Desktop;
import com.mathworks.widgets.editor.LiveCodeUtils;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JOptionPane;

/**
 * Abstract base class for document backing stores.
 */
public abstract class AbstractDocumentBackingStore extends AbstractFileBackingStore<RichDocument> {
    private static final String PARTS="parts"; 
    private static final String RELATIONSHIPS="relationships";
    
    /**
     * Filled in by subclasses; `getFileExtension` returns it unchanged, so it is null until a
     * subclass sets it.
     */
    protected String fSupportedFileExtension;
    protected String fPreferredContentType;
    
    /**
     * Atomic so the flag can be written and read from different threads without extra locking;
     * false until `setSaveOnBlur` is called.
     */
    protected AtomicBoolean fSaveonBlur = new AtomicBoolean(false);

    /**
     * Loaded once when the class initializes. Every message shown below is looked up in this
     * bundle by key.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.liveeditor.resources.RES_LiveEditor");

    /**
     * Returns the file extension supported by this document backing store.
     *
     * @return the supported file extension
     */
    public String getFileExtension() {
        return fSupportedFileExtension;
    }
    
    /**
     * {@inheritDoc}
     */
    public void doLoad(final RichDocument richDocument) throws IOException {
        // When no file is set or the file is not on disk, the method does nothing and the document
        // is left as it was. Otherwise the file name is set before `loadDocument`, so the load
        // works on this file.
        final File file = getFile();
        if ((file != null) && file.exists()) {
            richDocument.setFileName(file.getPath());
            richDocument.loadDocument();
            sync();
        }

    }
    
    @Override
    public void setFile(File file) {
        if (file != null) {
            // Passed through `EditorUtils.getCanonicalFile` before it is stored. A null file skips
            // this step and is handed to the base class as is.
            file = EditorUtils.getCanonicalFile(file);
        }
        super.setFile(file);
    }
    
    // Cache for content extracted from the document.
    private RtcDocumentCachedContent cachedContent;
    /**
     * The cache is kept by reference and may be null. `getContentCache` returns whatever was
     * installed last.
     */
    public void installContentCache(RtcDocumentCachedContent cachedContent) {
        this.cachedContent = cachedContent;
    }
    
    protected RtcDocumentCachedContent getContentCache() {
        return cachedContent;
    }
    
    public boolean saveWithResult(RichDocument richDoc) throws Exception {
    	// The result of `doSave` becomes the argument of `notifyListenersIfSaved`, and that call's
    	// return value is the result. An exception from `doSave` propagates before any
    	// notification.
    	boolean didSave = doSave(richDoc);
    	return notifyListenersIfSaved(didSave);
    }
    
    public void setSaveOnBlur(boolean value) {
        fSaveonBlur.set(value);
    }

    @Override
    public String getPreferredContentType(final String defaultContentType) {
        // Example: with no preferred type set, a call with "text/plain" returns "text/plain"; once
        // a subclass sets the field, the argument is ignored.
        return (fPreferredContentType == null) ? defaultContentType : fPreferredContentType;
    }
    
    protected void showSaveErrorDialog(String errorType, AbstractBackingStore.UserInteractionModel uiModel) {
        String message = null;
        // Only the FUNCTION error type picks the functions message. Every other value, including
        // unexpected ones, gets the classes message.
        if (errorType.equals(LiveCodeUtils.FUNCTION)) {
            message = BUNDLE.getString("error.savingWithFunctions");
        } else {
            message = BUNDLE.getString("error.savingWithClasses");
        }
        // Communicate the error using the UI model
        uiModel.communicateError(message, Utilities.getLiveEditorDialogTitle());
    }
    
    protected void showSaveErrorDialog(String fileName, String errorType, AbstractBackingStore.UserInteractionModel uiModel) {
        // `errorType` is used twice as the bundle key: once as the label and once as the pattern.
        // In the pattern, {0} is the file name and {1} is that label.
        String errorLabel = BUNDLE.getString(errorType);
        String message = MessageFormat.format(BUNDLE.getString(errorType), fileName, errorLabel);
        Desktop desktop = MatlabDesktopServices.getDesktop();
        DTFrame parent = null;
        // Without a main frame the parent stays null, and the dialog is not anchored to any
        // desktop window.
        if (desktop.hasMainFrame()) {
            parent = desktop.getMainFrame();
        }
        // A modal error dialog, so this call returns only after the user dismisses it.
        MJOptionPane.showMessageDialog(parent,
                    message,
                    Utilities.getDialogTitle(fileName),
                    JOptionPane.ERROR_MESSAGE);
    }
    
    /**
     * Reading the part is deferred until `call()`, so the caller chooses when and on which thread
     * it happens. An IOException from `getContent` comes out of `call()`.
     */
    protected static Callable<Object> createGetContentCallable(final RichDocument richDoc, final String partName) {
        return new Callable<Object>() {
                @Override
                public Object call() throws IOException {
                    return richDoc.getContent(partName);
                }
            };
    }
    
    /**
     * Same as above, but reads through `getCacheableContent` instead of `getContent`.
     */
    protected static Callable<Object> createGetCacheableContentCallable(final RichDocument richDoc, final String partName) {
        return new Callable<Object>() {
                @Override
                public Object call() throws IOException {
                    return richDoc.getCacheableContent(partName);
                }
            };
    }
}
