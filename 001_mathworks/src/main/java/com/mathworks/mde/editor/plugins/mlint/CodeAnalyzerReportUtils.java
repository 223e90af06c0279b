package com.mathworks.mde.editor.plugins.mlint;

import com.mathworks.matlab.api.datamodel.StorageLocation;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.util.FileUtils;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import com.mathworks.widgets.text.mcode.MLintPrefsUtils;

import java.io.File;

import org.apache.commons.lang.Validate;
import org.jetbrains.annotations.NotNull;

/**
 * A utility class providing helper methods to display the Code Analyzer Report.
 */
public class CodeAnalyzerReportUtils {
    private CodeAnalyzerReportUtils() {
    }

    /**
     * Save the editor's file if its content has changed, and display the code analyzer report.
     * @param editor the editor
     */
    public static void showCodeAnalyzerReport(@NotNull Editor editor) {
        Validate.notNull(editor, "'editor' cannot be null");

        // The report only runs when negotiateSave succeeds; otherwise nothing happens.
        if (editor.negotiateSave()) {
            final String sSettings = MLintPrefsUtils.getActiveConfiguration().getFile().getAbsolutePath();
            final StorageLocation storageLocation = editor.getStorageLocation();
            // Only checked when assertions are enabled, and otherwise the cast below fails on a
            // non-file location.
            assert (storageLocation instanceof FileStorageLocation) : "The Editor is not backed by a File.";
            File f = ((FileStorageLocation) storageLocation).getFile();
            String sFile = f.getAbsolutePath();

            // Both paths are wrapped in single-quoted MATLAB strings, so embedded quotes are
            // doubled to keep the command well formed.
            EditorUtils.getMatlab().eval("mlintrpt ('" + StringUtils.quoteSingleQuotes(FileUtils.normalizePathname(sFile)) + "','file','" + StringUtils.quoteSingleQuotes(sSettings) + "')", EditorUtils.createErrorListener(editor.getComponent()));
        }
    }
}
