/*
 * Utility methods the editor's MATLAB plugin uses to inspect and act on an Editor. One group
 * classifies an editor as MATLAB code by its language, its file extension and whether its base
 * name is a valid identifier. Another group acts on the editor: it jumps to or appends a function,
 * runs the file's default or chosen configuration through EditorSaveRunAndPublishUtils, and runs
 * until the caret line through the debugger. Most actions that need a file first reach the backing
 * File through getBackingFile, which requires a FileStorageLocation.
 */
package com.mathworks.mde.editor.plugins.matlab;

import com.mathworks.jmi.MLFileUtils;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mde.editor.breakpoints.MatlabBreakpointUtils;
import com.mathworks.mlservices.MatlabExecutionErrorHandler;
import com.mathworks.mlwidgets.configeditor.data.AbstractFileConfiguration;
import com.mathworks.mlwidgets.configeditor.data.ConfigurationManager;
import com.mathworks.mlwidgets.configeditor.data.ConfigurationSelectionListener;
import com.mathworks.services.mlx.MlxFileUtils;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import com.mathworks.widgets.datamodel.FutureFileStorageLocation;
import com.mathworks.widgets.datamodel.StorageLocationUtils;
import com.mathworks.widgets.text.DocumentUtils;
import com.mathworks.widgets.text.mcode.MDocumentUtils;
import com.mathworks.widgets.text.mcode.MLanguage;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.Validate;
import org.jetbrains.annotations.Nullable;
import org.netbeans.editor.BaseDocument;

public class MatlabPluginUtils {
    private static final String FUNCTION_KEYWORD = "function";

    /**
     * Anchored at both ends, so find() succeeds only when the whole base name matches: "my_func"
     * passes, while "2nd" and "my-func" fail.
     */
    private static final Pattern MATLAB_IDENTIFIER_PATTERN = Pattern.compile("^[a-zA-Z][a-zA-Z0-9_]*$");

    private MatlabPluginUtils() {
    }

    /**
     * When the named function already exists, the caret moves to it. Otherwise a stub header is
     * appended at the end of the document and the caret is placed after it.
     */
    public static void goToFunction(Editor editor, String nameOfNewFunction, String textToPrecedeNewFunction) {
        int lineNumber = MDocumentUtils.getFunctionLineNumber((BaseDocument)editor.getDocument(), nameOfNewFunction);
        if (lineNumber >= 0) {
            editor.goToLine(lineNumber + 1, false);
        } else {
            String prefix = getCommentPrefix(textToPrecedeNewFunction);
            editor.appendText(prefix + FUNCTION_KEYWORD + " " + nameOfNewFunction + "\n");
            editor.setCaretPosition(editor.getLength());
        }
    }

    private static String getCommentPrefix(String command) {
        // A null command gives two blank lines and a dashed comment separator. Otherwise the
        // command is placed between the blank lines and the header. For example, "% helper" with
        // the name foo appends "\n\n% helper\nfunction foo\n".
        return command == null ? "\n\n%------------------------------------------------------\n" : "\n\n" + command + "\n";
    }

    public static void executeDefaultConfiguration(Editor editor,
                                                   AbstractFileConfiguration.Type<?> configurationType) {
        executeDefaultConfiguration(editor, configurationType, null);
    }

    public static void executeDefaultConfiguration(Editor editor,
                                                   AbstractFileConfiguration.Type<?> configurationType,
                                                   @Nullable MatlabExecutionErrorHandler errorHandler) {
        // The configuration stays null for editors that are not backed by a file, such as an
        // unsaved buffer. In that case only the type reaches saveFileAndDoConfigurationAction.
        AbstractFileConfiguration configuration = null;
        if (StorageLocationUtils.isBackedByFile(editor.getStorageLocation())) {
            configuration = ConfigurationManager.getInstance().getMostRecentlyActionedConfigurationForFileOrDefault(getBackingFile(editor), configurationType);
        }

        EditorSaveRunAndPublishUtils.saveFileAndDoConfigurationAction(editor, configuration, configurationType, errorHandler);
    }

    static void assertIsOrWillBeBackedByFile(Editor editor) {
        assert StorageLocationUtils.isOrWillBeBackedByFile(editor.getStorageLocation()) : "This method should only be called for file-based Editors.";
    }

    public static File getBackingFile(Editor editor) {
        // This is checked only when assertions are enabled. Without them, a non-file location
        // fails at the cast below with a ClassCastException.
        assert editor.getStorageLocation() instanceof FileStorageLocation :
                "The given Editor is not using a FileStorageLocation: " + editor.getStorageLocation();
        return ((FileStorageLocation)editor.getStorageLocation()).getFile();
    }

    public static boolean isMatlabCodeFileOrBuffer(Editor editor) {
        Validate.notNull(editor, "'editor' cannot be null");
        boolean rv = editor.getLanguage() instanceof MLanguage;
        // A FutureFileStorageLocation is accepted without an extension check, because its name is
        // not read here. A FileStorageLocation must end in an M or MLX extension.
        rv = rv && ((editor.getStorageLocation() instanceof FutureFileStorageLocation) || isFileEndingWithMatlabExtension(editor));
        return rv;
    }

    public static boolean isMatlabCodeFile(Editor editor) {
        Validate.notNull(editor, "'editor' cannot be null");
        boolean rv = editor.getLanguage() instanceof MLanguage;
        rv = rv && isFileEndingWithMatlabExtension(editor);
        // The file's base name must also be a legal identifier, so "2nd.m" is rejected even though
        // it is a MATLAB file.
        rv = rv && isValidMatlabIdentifier(editor);
        return rv;
    }

    public static boolean isValidMatlabCodeFile(Editor editor) {
        return isMatlabCodeFile(editor) && isValidMatlabIdentifier(editor);
    }

    private static boolean isFileEndingWithMatlabExtension(Editor editor) {
        Validate.notNull(editor, "'editor' cannot be null");
        boolean isFileEndingWithMatlabExtension = false;
        if (editor.getStorageLocation() instanceof FileStorageLocation) {
            String name = ((FileStorageLocation)editor.getStorageLocation()).getFile().getName();
            isFileEndingWithMatlabExtension = MLFileUtils.isMFile(name) || MlxFileUtils.isMlxFile(name);
        }
        return isFileEndingWithMatlabExtension;
    }

    private static boolean isValidMatlabIdentifier(Editor editor) {
        Validate.notNull(editor, "'editor' cannot be null");
        boolean isValidIdentifier = false;
        // Any other kind of storage location has no file name to test and yields false.
        if (editor.getStorageLocation() instanceof FileStorageLocation) {
            String baseName = FilenameUtils.getBaseName(((FileStorageLocation)editor.getStorageLocation()).getFile().getName());
            Matcher matcher = MATLAB_IDENTIFIER_PATTERN.matcher(baseName);
            isValidIdentifier = matcher.find();
        }
        return isValidIdentifier;
    }

    public static ConfigurationPopupMenuCustomizer createMenuCustomizer(final Editor editor, final AbstractFileConfiguration.Type<?> type) {
        return new ConfigurationPopupMenuCustomizer(editor, new ConfigurationSelectionListener() {
            public void configurationSelected(AbstractFileConfiguration configuration) {
                // Each configuration picked from the popup is saved and run without an error
                // handler.
                EditorSaveRunAndPublishUtils.saveFileAndDoConfigurationAction(editor, configuration, type, null);
            }
        }, type);
    }

    public static void runUntilCursor(Editor editor) {
        Validate.notNull(editor, "'editor' cannot be null");
        assertIsOrWillBeBackedByFile(editor);

        BaseDocument baseDoc = (BaseDocument)editor.getDocument();
        // The caret offset is turned into a document line, and execution then continues to that
        // line in the backing file.
        int lineNumber = DocumentUtils.getLineNumberFromPosition(baseDoc, editor.getCaretPosition());
        File backingFile = getBackingFile(editor);
        MatlabBreakpointUtils.runUntil(lineNumber, backingFile, MatlabBreakpointUtils.getDebugger());
    }
}
