/*
 * Answers per-document requests for a file to hold an extracted function. The constructor
 * subscribes a handler on a request channel named after the document's unique id. Each request
 * carries the allowed file types. On the Swing event thread the handler shows a save dialog, turns
 * the choice into a result map and publishes it on the matching response channel. dispose removes
 * the subscription made in the constructor.
 */
package com.mathworks.mde.editor.plugins.editordataservice.refactoring;

import com.mathworks.fileutils.MatlabPath;
import com.mathworks.jmi.MatlabLanguage;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.mlwidgets.dialog.SpecifyNewFilenameDialog;
import com.mathworks.mlwidgets.dialog.filters.MatlabProductFileExtensionFilter;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.FilePatternFilter;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorFeature;
import com.mathworks.services.filepath.FilePathUtils;
import com.mathworks.services.mlx.MlxFileUtils;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

import org.apache.commons.io.FilenameUtils;

public class RefactorFunctionFeature extends EditorFeature {
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.liveeditor.resources.RES_LiveEditor");
    /**
     * Both prefixes get the document's unique id appended, so each document has its own request
     * and response pair.
     */
    private static final String GET_FILE_NAME_REQUEST_CHANNEL_PREFIX = "/refactoring/function/getFunctionNameRequest/";
    private static final String GET_FILE_NAME_RESPONSE_CHANNEL_PREFIX = "/refactoring/function/getFunctionNameResponse/";
    /**
     * These are single shared instances, so getFilePath can tell which filter the user picked by
     * reference comparison.
     */
    private static final FileExtensionFilter liveCodeFileFilter = MatlabProductFileExtensionFilter.getMLXFileFilter();
    private static final FileExtensionFilter mFileFilter = MatlabProductFileExtensionFilter.getMFileFilter();

    private Subscriber fGetFunctionNameSubscriber;
    private Document fDocument;

    public RefactorFunctionFeature(final Document document) {
        fDocument = document;
        setupMessageServiceListeners();
    }

    private void setupMessageServiceListeners() {
        fGetFunctionNameSubscriber = new GetFunctionNameSubscriber(fDocument);

        // dispose rebuilds this channel name and passes the same subscriber, which is why the
        // subscriber is kept in a field.
        MessageServiceFactory.getMessageService().subscribe(GET_FILE_NAME_REQUEST_CHANNEL_PREFIX + fDocument.getUniqueId(), fGetFunctionNameSubscriber);
    }

    /**
     * Shows the save dialog, limited to the requested types. Returns the absolute path with an
     * extension taken from the chosen filter, or null when the dialog isn't approved or the rename
     * prompt returns null.
     */
    private static String getFilePath(final String[] fileTypes) {
        String result;
        MJFileChooserPerPlatform fc = new MJFileChooserPerPlatform();

        configureFileChooserDialog(fc, fileTypes);

        fc.showSaveDialog(null);
        // state 0 means the user approved the selection
        if (fc.getState() == 0) {
            File fileFromDialog = fc.getSelectedFile();
            // Names flagged by SpecifyNewFilenameDialog get a second prompt for a replacement, and
            // a null answer there is treated as a cancel below.
            if (SpecifyNewFilenameDialog.shouldShowDialog(fileFromDialog)) {
                fileFromDialog = SpecifyNewFilenameDialog.getNewFilenameForBadFilename(fileFromDialog, getDialogTitle(fileFromDialog.getName()), null);
            }

            if (fileFromDialog == null) {
                result = null;
            } else {
                String resultFilePath = fileFromDialog.getAbsolutePath();

                // The extension passed on follows the active filter, matched by reference against
                // the two shared instances.
                String filterUsed = "";
                Object patternFilter = fc.getFileFilter();
                if (patternFilter == liveCodeFileFilter) {
                    filterUsed = FilePathUtils.MLX_EXTENSION;
                } else if (patternFilter == mFileFilter) {
                    filterUsed = "m";
                }

                result = FilePathUtils.ensureFilePathHasExtension(resultFilePath, filterUsed);
            }
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Fills the Dialog.Title pattern with the live editor label for MLX names, and with no label
     * otherwise.
     */
    private static String getDialogTitle(String name) {
        String title;
        if (MlxFileUtils.isMlxFile(name)) {
            title = MessageFormat.format(BUNDLE.getString("Dialog.Title"), BUNDLE.getString("liveEditor.label"));
        } else {
            title = MessageFormat.format(BUNDLE.getString("Dialog.Title"), "");
        }
        return title;
    }

    /**
     * Only mlx and m entries in fileTypes become filters, in request order, and other entries are
     * ignored. fileTypes must not be null, since the loop iterates it.
     */
    private static void configureFileChooserDialog(MJFileChooserPerPlatform fc, String[] fileTypes) {
        fc.setMultiSelectionEnabled(false);
        fc.setAcceptAllFileFilterUsed(false);
        fc.setIncludeFilterExtension(true);

        // Get the file chooser ready for different file types
        List<FileExtensionFilter> extensionFilterList = new ArrayList<FileExtensionFilter>();

        for (String fileType : fileTypes) {
            if (fileType.equals(FilePathUtils.MLX_EXTENSION)) {
                extensionFilterList.add(liveCodeFileFilter);
            } else if (fileType.equals("m")) {
                extensionFilterList.add(mFileFilter);
            }
        }

        fc.addChoosableFileFilters(extensionFilterList);

        fc.setCurrentDirectory(MatlabPath.getCurrentDirectory());
        fc.setDialogTitle(BUNDLE.getString("Refactoring.ExtractFunction"));
    }

    /**
     * Builds the response payload. A null path gives cancelled=true. A base name that isn't a
     * valid MATLAB variable name gives invalidFileName and filePath, with no cancelled key.
     * Otherwise the map holds cancelled=false, functionName and filePath. For example,
     * dir/myFunc.m yields functionName myFunc.
     */
    public static Map<String, Object> handleFilePathSelection(String filePath) {
        final Map<String, Object> filePathObject = new HashMap<String, Object>();

        if (filePath == null) {
            filePathObject.put("cancelled", true);
        } else {

            final String baseName = FilenameUtils.getBaseName(filePath);
            if (!MatlabLanguage.isValidVariableName(baseName)) {
                filePathObject.put("invalidFileName", true);
                filePathObject.put("filePath", filePath);
            } else {
                final String functionName = FilenameUtils.getBaseName(filePath);

                filePathObject.put("cancelled", false);
                filePathObject.put("functionName", functionName);
                filePathObject.put("filePath", filePath);
            }
        }

        return filePathObject;
    }

    /**
     * Without this call, the subscriber stays registered on the message service after the feature
     * is done.
     */
    public void dispose() {
        MessageServiceFactory.getMessageService().unsubscribe(GET_FILE_NAME_REQUEST_CHANNEL_PREFIX + fDocument.getUniqueId(), fGetFunctionNameSubscriber);
    }

    @Override
    public String getFeatureId() {
        return "matlab.refactor.function";
    }

    private static class GetFunctionNameSubscriber implements Subscriber {

        private Document fDocument;

        GetFunctionNameSubscriber(final Document document) {
            fDocument = document;
        }

        /**
         * Swing dialogs need the event thread, so handle returns at once and the reply is
         * published only after the user answers.
         */
        public void handle(final Message message) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    final Map<String, String[]> messageData = (Map<String, String[]>)message.getData();
                    // The request map must carry a fileTypes array, because
                    // configureFileChooserDialog iterates it.
                    final String[] fileTypes = messageData.get("fileTypes");
                    final Map<String, Object> filePathObject = handleFilePathSelection(getFilePath(fileTypes));

                    // The reply uses the same document id as the request channel, so only that
                    // document's listener receives it.
                    MessageServiceFactory.getMessageService().publish(GET_FILE_NAME_RESPONSE_CHANNEL_PREFIX +
                            fDocument.getUniqueId(), filePathObject);
                }
            });
        }
    }
}
