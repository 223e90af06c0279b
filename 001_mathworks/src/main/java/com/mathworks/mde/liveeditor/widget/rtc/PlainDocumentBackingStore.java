/*
 * Saves a rich document as plain .m text in a chosen character encoding; the starting encoding is
 * detected from the backing file. Normal saves take the text from a content cache or fetch it on a
 * single daemon thread, then write it with the pending encoding if one is set and the current
 * encoding otherwise. Backups reach the same writeToFile hook but go to saveBackup while the
 * isBackup flag, raised by negotiateBackup, is set. A pending encoding is used up by one normal
 * save and becomes the current encoding only when that save writes without returning early or
 * throwing.
 */
package com.mathworks.mde.liveeditor.widget.rtc;

import com.mathworks.mde.liveeditor.widget.rtc.export.FileUtils;
import com.mathworks.services.SystemServices;
import com.mathworks.util.Log;
import com.mathworks.util.ThreadUtils;
import com.mathworks.widgets.datamodel.AbstractFileBackingStore;
import com.mathworks.widgets.editor.LiveCodeUtils;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class PlainDocumentBackingStore extends AbstractDocumentBackingStore {


    private static final String M_EXTENSION = "m";
    private Charset fFileEncoding;
    /**
     * Encoding for the next normal save only; null means fFileEncoding is used.
     */
    private Charset fPendingFileEncoding = null;
    public static final String FILE_ENCODING = "fileEncoding";
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.liveeditor.resources.RES_LiveEditor");
    /**
     * True only while negotiateBackup runs, so any writeToFile call made during that time is
     * handled as a backup.
     */
    private boolean isBackup = false;


    public static PlainDocumentBackingStore createWithNoBackingFile() {
        // A null file means the store starts with no backing file.
        return new PlainDocumentBackingStore(null);
    }


    public static PlainDocumentBackingStore createWithExistentBackingFile(File file) {
        return new PlainDocumentBackingStore(file);
    }


    private PlainDocumentBackingStore(File file) {
        fSupportedFileExtension = M_EXTENSION;
        // The file may be null here, as createWithNoBackingFile passes null.
        String charsetName = SystemServices.detectCharset(file);
        fFileEncoding = SystemServices.CharsetForName(charsetName);
        doSetFile(file);
    }

    public Charset getFileEncoding() {
        return fFileEncoding;
    }

    public void setFileEncoding(Charset fileEncoding) {
        if (fileEncoding == null) {
            throw new IllegalArgumentException("File encoding cannot be null.");
        }
        Charset oldValue = fFileEncoding;
        fFileEncoding = fileEncoding;
        // Listeners on FILE_ENCODING receive both the old and the new charset.
        firePropertyChange(FILE_ENCODING, oldValue, fFileEncoding);
    }

    public void setPendingFileEncoding(Charset pendingFileEncoding) {
        fPendingFileEncoding = pendingFileEncoding;
    }

    @Override
    public void negotiateBackup(RichDocument richDocument, Component parent)
            throws IOException {
        // Set before the super call so that writes made inside it go to saveBackup; the finally
        // block resets it even when the call fails.
        isBackup = true;
        try {
            super.negotiateBackup(richDocument, parent);
        } catch (IOException e) {
            // IO failures are rethrown wrapped, while any other exception is only logged, so
            // callers see only IOExceptions.
            throw new IOException(e);
        } catch (Exception e) {
            Log.logException(e);
        } finally {
            isBackup = false;
            // Clearing this here drops any pending encoding that was set before the backup,
            // without applying it.
            fPendingFileEncoding = null;
        }
    }


    @Override
    protected boolean writeToFile(final RichDocument richDocument, File file, boolean unused,
                                  final AbstractFileBackingStore.DialogInfoUserInteractionModel userInteractionModel) throws IOException {
        // The interceptor can veto the save; in that case nothing is written, false is returned
        // and the pending encoding stays set.
        boolean isOkToAccessFile = fSaveInterceptor.saveAboutToHappen(file, userInteractionModel);
        if (isOkToAccessFile) {
            Charset pendingFileEncoding;
            if (isBackup) {
                return saveBackup(richDocument, file, userInteractionModel);
            } else {
                ExecutorService executor = ThreadUtils.newSingleDaemonThreadExecutor("jseditor");
                // The pending encoding is read and cleared before the write, so it is used up even
                // if this save is skipped or fails.
                pendingFileEncoding = fPendingFileEncoding;
                fPendingFileEncoding = null;
                Charset fileEncoding = pendingFileEncoding;
                if (fileEncoding == null) {
                    fileEncoding = fFileEncoding;
                }
                try {
                    String mCode = null;
                    String logTag = "";
                    // Content is fetched fresh for save-on-blur or when no cached m-content
                    // exists; for example, save-on-blur with a full cache still fetches.
                    if (fSaveonBlur.get() || getContentCache() == null || !getContentCache().hasCachedMContent()) {
                        Future<Object> result = executor.submit(createGetContentCallable(richDocument, M_EXTENSION));
                        // This blocks until the task ends; a failure inside the task arrives
                        // wrapped, goes to the generic catch, is logged, and the method returns
                        // false.
                        mCode = (String) result.get();
                        logTag = "fetchedContent";
                    } else {
                        mCode = getContentCache().getMContent();
                        logTag = "cachedContent";
                    }
                    // Null content returns false before FileUtils.writeToFile, so the file on disk
                    // is left untouched.
                    if (mCode == null) {
                        String file_name = file.getAbsolutePath();
                        String saveVariety = fSaveonBlur.get() ? "save-on-blur" : "standard save";
                        String logEntry = "While attempting to save \"" + file_name + "\"\n\tvia " + saveVariety +
                                ", the " + logTag + " was null.\n\t" + "To protect the existing file, save was skipped.\n";
                        Log.log(logEntry);
                        return false;
                    }
                    FileUtils.writeToFile(mCode, file, fileEncoding);
                    sync();
                    richDocument.notifySaveCompleted(file.getAbsolutePath(), SystemServices.NameForCharset(fileEncoding));
                } catch (IOException e) {
                    throw e;
                } catch (LiveCodeUtils.MFileTypeUnsupportedException e) {
                    showSaveErrorDialog(e.getMFileType(), userInteractionModel);
                    return false;
                } catch (FileUtils.EncodingException e) {
                    userInteractionModel.communicateError(e.getMessage(), BUNDLE.getString("Dialog.Title"));
                    return false;
                } catch (Exception e) {
                    Log.logException(e);
                    return false;
                } finally {
                    // Runs on every path, including the early returns, so the worker thread is
                    // always shut down.
                    executor.shutdown();
                }
            }
            // Save succeeded, update the file encoding.
            if (pendingFileEncoding != null) {
                // Only reached after a normal save that did not return early or throw, so a failed
                // save keeps the old encoding.
                setFileEncoding(pendingFileEncoding);
            }
        }
        // Backups return earlier, so true here means a normal save that completed.
        return isOkToAccessFile;
    }


    private boolean saveBackup(final RichDocument richDocument, File file,
                               final AbstractFileBackingStore.DialogInfoUserInteractionModel userInteractionModel) throws IOException {
        ExecutorService executor = ThreadUtils.newSingleDaemonThreadExecutor("jseditor.backup");
        try {
            Future<Object> result = executor.submit(createGetContentCallable(richDocument, M_EXTENSION));
            String mCode = (String) result.get();
            // Backups are written with the pending encoding when one is set, otherwise with the
            // store's current encoding.
            FileUtils.writeToFile(mCode, file, fPendingFileEncoding != null ? fPendingFileEncoding : fFileEncoding);
        } catch (IOException e) {
            throw new IOException(e);
        } catch (FileUtils.EncodingException e) {
            // Unlike a normal save, the dialog title here is passed through MessageFormat with an
            // empty argument.
            userInteractionModel.communicateError(e.getMessage(), MessageFormat.format(BUNDLE.getString("Dialog.Title"), ""));
            return false;
        } catch (Exception e) {
            Log.logException(e);
            return false;
        } finally {
            executor.shutdown();
        }
        return true;
    }
}
