package com.mathworks.mde.liveeditor.client;

import com.mathworks.jmi.AWTUtilities;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlwidgets.explorer.extensions.basic.NavigationActionProvider;
import com.mathworks.mlwidgets.explorer.extensions.matlab.PathActionProvider;
import com.mathworks.mlwidgets.explorer.extensions.basic.CoreActionProvider;
import com.mathworks.mlwidgets.explorer.model.actions.ActionManager;
import com.mathworks.mlwidgets.help.HelpPopup;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.TextComponentUtils;
import com.mathworks.services.Prefs;
import com.mathworks.services.mlx.MlxFileUtils;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;

import java.awt.Frame;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import org.apache.commons.io.FilenameUtils;

/**
 * This class contains some utility functions used in this package.
 */
public final class Utilities {

    /** Request reloading of the application's external files from disc if they have been changed on disc outside of the application. */
    private static final String AUTO_RELOAD_FILES = "AutoReloadFiles";

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.liveeditor.resources.RES_LiveEditor");    //;NON-NLS

    /**
     * Check if we should reload files which have changed on disk.
     *
     * @return true is we should reload
     */
    public static boolean isAutoReloadFilesFromDisc() {
        // The preference key is "Editor" joined to AUTO_RELOAD_FILES; reloading is on when the
        // preference is unset.
        return Prefs.getBooleanPref("Editor" + AUTO_RELOAD_FILES, true);
    }

    /**
     * Let the user know that a file, or other resource, has changed on disk.
     * The user is asked if the file should be reloaded from disk or not.
     *
     * @param parent The parent <code>Frame</code>, needed for the <code>JDialog</code>.
     * @param resourceDesciption A name describing the resource that has changed.
     * @return the option selected by the user
     */
    public static int showReloadDialog(final Frame parent, final String resourceDesciption) {
        final int answer = MJOptionPane.showConfirmDialog(parent,
                MessageFormat.format(BUNDLE.getString("question.ReloadModifiedFile"),resourceDesciption),
                getDialogTitle(resourceDesciption),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE);
        // Closing the dialog, or any answer other than yes, is reported as NO_OPTION, so callers
        // only see two values.
        return answer == JOptionPane.YES_OPTION ?
            JOptionPane.YES_OPTION :
            JOptionPane.NO_OPTION;
    }


    /**
     * Create the "dirty" state title which use an asterix.
     *
     * @param fileName the file name, must not be <code>null</code>
     * @param dirty true is the file is dirty
     * @return the file name with an asterix if it is dirty
     */
    public static String createDirtyTitle(final String fileName, final boolean dirty)
        throws IllegalArgumentException {

        // On Linux a clean title ends in a space and an en quad instead of " *", presumably so the
        // tab width stays close to that of the dirty title.
        final String androidSpaces = PlatformInfo.isLinux()
            ? " " + '\u2000' // U+2000 = en quad
            : "";
        return fileName + (dirty ? " *" : androidSpaces);
    }

    /**
     * Create the read-only title for a file.
     *
     * @param fileName the file name, must not be <code>null</code>
     * @return the read-only title for the file
     */
    public static String createReadOnlyTitle(final String fileName) throws NullPointerException {
        return MessageFormat.format(BUNDLE.getString("Title.ReadOnly"), fileName);
    }

    /**
     * Create the title for the tab of a file taking the file's encoding into account.
     *
     * @param fileName the file name, must not be <code>null</code>
     * @param encoding the file's encoding, must not be <code>null</code>
     * @return the title for the file using the file's encoding
     */
    public static String createEncodingTitle(final String fileName, final String encoding)
        throws NullPointerException {

        return MessageFormat.format(BUNDLE.getString("Title.Encoding"), fileName, encoding);
    }

    /**
     * Set up the file chooser for the save as dialog.
     *
     * @param fileChooser the file chooser, must not be <code>null</code>
     * @param existingFileName the existing file name without path, must not be <code>null</code>
     * @param filters the filters which can be selected, must not be <code>null</code>
     * @param selectedFileFilter the file filter to preselect, must not be <code>null</code>
     * @throws NullPointerException if <code>fileChooser</code>, <code>existingFileName</code>,
     * <code>filters</code> or <code>selectedFileFilter</code> are <code>null</code>
     */
    public static void setupFileChooserForSelectFileFilter(final MJFileChooserPerPlatform fileChooser,
                                                           final String existingFileName,
                                                           final List<FileExtensionFilter> filters,
                                                           final String selectedFileFilter)
        throws NullPointerException {

        Objects.requireNonNull(fileChooser, "fileChooser must not be null");
        Objects.requireNonNull(existingFileName, "existingFileName must not be null");
        Objects.requireNonNull(filters, "filters must not be null");
        Objects.requireNonNull(selectedFileFilter, "selectedFileFilter must not be null");

        // Select the filter for the selected file type
        selectFileFilter(fileChooser, filters, selectedFileFilter);

        // Replace the extension of the existing file name with the selected one.
        final String newFileName = FilenameUtils.removeExtension(existingFileName) + "." + selectedFileFilter;

        // Change the file name but keep the current directory of the chooser.
        final File currentDirectory = fileChooser.getCurrentDirectory();
        // Setting the selected file can move the chooser's directory, so the directory saved just
        // before is restored afterwards.
        fileChooser.setSelectedFile(new File(newFileName));
        fileChooser.setCurrentDirectory(currentDirectory);
    }

    private static void selectFileFilter(final MJFileChooserPerPlatform fileChooser,
                                         final List<FileExtensionFilter> filters,
                                         final String selectedFileFilter) {

        // The first filter whose extension equals "." plus selectedFileFilter is chosen, for
        // example "mlx" matches ".mlx"; if none matches, the chooser's filter is left unchanged.
        for (int index = 0; index < filters.size(); index++) {
            final FileExtensionFilter filter = filters.get(index);
            if (filter.getSimpleFilterExtension().equals(".".concat(selectedFileFilter))) {
                fileChooser.setFileFilterIndex(index);
                break;
            }
        }
    }

    /**
     * This method is used to determine the "selected" text to use in the F1 help context sensitive help.
     * If text is selected, it is used; otherwise the function at the caret position in the document text
     * is used.
     *
     * @param selectedText The selected text on the editor
     * @param documentText The text of the document
     * @param caretPoint   The point of the caret when the F1 help is requested
     * @return the selected text to use as the help context target
     */
    public static String getMCodeForF1Help(String selectedText, String documentText, int caretPoint) {

        // selectedText must not be null; a non-empty selection takes precedence over the caret
        // position.
        if (!selectedText.isEmpty()) {
            return HelpPopup.stripSelection(selectedText).trim();
        } else if (caretPoint > documentText.length()) {
            return null;
        } else {
            // A throwaway document is built from the text so the function lookup can run without
            // touching the editor's own document.
            Document tmpDoc = new PlainDocument();
            try {
                tmpDoc.insertString(0, documentText, null);
                String result = TextComponentUtils.getFunctionAt(tmpDoc, caretPoint, true);
                return result == null ? null : result.trim();
            } catch (final BadLocationException ex) {
                // This cannot happen for an offset-0 insert into an empty document; with
                // assertions off it yields null.
                assert false : "Unable to determine the selected text due to: " + ex;
                return null;
            }
        }
    }

    /**
     * Set the status message to the status area of the desktop window.
     *
     * @param message the message, must not be <code>null</code>
     * @throws NullPointerException if <code>message</code> is <code>null</code>
     */
    public static void setStatusMessage(final String message) throws NullPointerException {
        Objects.requireNonNull(message, "message must not be null");

        try {
            // This blocks until the message is set on the event thread; any failure is logged, not
            // thrown.
            AWTUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    MLDesktop.getInstance().setMatlabMessage(message);
                }
            });
        } catch (final Throwable throwable) {
            // Only the cause is wrapped, so a throwable without a cause is logged with a null
            // cause.
            Log.logException(new Exception(throwable.getCause()));
        }
    }

    /**
     * Get the title for a dialog depending on whether the file is a live script.
     *
     * @param fileName the name of the file
     * @return the dialog title
     */
    public static String getDialogTitle(final String fileName) {
        String productName = null;
        // Live scripts get the Live Editor title; other files fill the title placeholder with an
        // empty string.
        if (MlxFileUtils.isMlxFile(fileName)) {
            productName = getLiveEditorDialogTitle();
        } else {
            productName = MessageFormat.format(BUNDLE.getString("Dialog.Title"), "");
        }
        return productName;
    }

    public static String getLiveEditorDialogTitle() {
        return MessageFormat.format(BUNDLE.getString("Dialog.Title"), BUNDLE.getString("liveEditor.label"));
    }

    /**
     * Create an action manager for the Live Editor path area.
     *
     * @param contextPath the context path name, e.g. the editor
     * @param inputSource the action input source
     * @param editedFile the file beeing edited
     * @param showDefaultActions passed on to the action manager
     * @return an action manager
     */
    public static ActionManager createPathActionManager(final String contextPath,
                                                        final PathActionInputSource inputSource,
                                                        final File editedFile,
                                                        final boolean showDefaultActions) {

        final List<ActionProvider> providers = new ArrayList<>();
        // The document tab provider comes first so its labels apply to the folder containing the
        // edited file; a file with no parent passes null.
        providers.add(new DocumentTabActionProvider(editedFile.getParent()));
        providers.add(new CoreActionProvider());
        providers.add(new NavigationActionProvider());
        providers.add(new PathActionProvider());

        // Only these four actions are shown in the path area.
        final Object[] SpecificActionsToUse = {CoreActionID.CD_TO_LOCATION, CoreActionID.ADD_CONTAINING_FOLDER_TO_PATH,
            CoreActionID.REMOVE_CONTAINING_FOLDER_FROM_PATH, CoreActionID.LOCATE_ON_DISK};
        return new ActionManager(contextPath, inputSource, providers, showDefaultActions,
            false, SpecificActionsToUse);
    }
}
