/*
 * Handles the editor's open, help and evaluate actions on selected text for MATLAB code. handle
 * dispatches each of these three action types to its own method and ignores any other type. Open
 * runs on the event dispatch thread. It first tries to jump to a matching function in the current
 * document, then falls back to MATLAB open/edit commands, trying a private folder beside the
 * current file before the plain name. Help is deferred to a later event and shows a popup for the
 * selection or the statement at the caret. Evaluate passes the text straight to MLExecuteServices.
 */
package com.mathworks.mde.editor.plugins.matlab;

import com.mathworks.jmi.MLFileUtils;
import com.mathworks.matlab.api.datamodel.StorageLocation;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.actions.SelectionDelegate;
import com.mathworks.mde.editor.DialogFactory;
import com.mathworks.mde.editor.EditorAction;
import com.mathworks.mde.editor.EditorUiUtils;
import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.mde.editor.SelectionAction;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlwidgets.help.HelpPopup;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.TextComponentUtils;
import com.mathworks.mwswing.binding.KeyStrokeList;
import com.mathworks.util.Log;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import com.mathworks.widgets.text.mcode.MDocumentUtils;
import com.mathworks.widgets.text.mcode.MLanguage;

import java.awt.EventQueue;
import java.awt.Frame;
import java.io.File;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.text.BadLocationException;

import org.apache.commons.lang.Validate;
import org.netbeans.editor.BaseDocument;

public class MatlabSelectionDelegate implements SelectionDelegate {
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(MatlabSelectionDelegate.class.getPackage().getName() + ".resources.RES_matlab"); //$NON-NLS-1$

    public MatlabSelectionDelegate() {
    }

    /**
     * This returns true for every action type and selection, with priority 0.
     */
    public boolean wouldLikeToHandle(ActionType type, Editor editor, String selection) {
        return true;
    }

    public void handle(ActionType type, Editor editor, String selection) {
        switch (type) {
            case OPEN:
                this.openSelection(editor, selection);
                break;
            case HELP:
                this.helpOnSelection(editor);
                break;
            case EVALUATE:
                this.evaluateSelection(selection);
        }

    }

    public int getPriority() {
        return 0;
    }

    private void openSelection(final Editor editor, final String selection) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                MatlabSelectionDelegate.this.openSelectionOnEdt(editor, selection);
            }
        });
    }

    private void openSelectionOnEdt(Editor editor, String selection) {
        // An empty or null selection does nothing.
        if (!StringUtils.isEmpty(selection)) {
            if (SelectionAction.isOpenSelectionStringInvalid(selection)) {
                DialogFactory.showErrorMessage(EditorUiUtils.getParentFrame(editor.getComponent()), BUNDLE.getString("error.selectionNewlineErrorOpen")); //$NON-NLS-1$
            } else if (!tryOpeningFunctionWithinFile(editor, selection)) {
                // Single quotes are escaped so the selection can sit inside a MATLAB string
                // literal in the eval commands below.
                String quotedSelection = StringUtils.quoteSingleQuotes(selection);
                Frame owner = EditorUiUtils.getParentFrame(editor.getComponent());
                StorageLocation storageLocation = editor.getStorageLocation();
                // When /work/a.m is being edited and the selection is "helper",
                // /work/private/helper.m is checked. If that file exists, the command tries the
                // private path first, then open on the plain name, then edit.
                if ((storageLocation instanceof FileStorageLocation) && doesFileExistInPrivateDirectory(((FileStorageLocation) storageLocation).getFile().getParentFile(), selection)) {
                    String path = buildPrivatePath(StringUtils.quoteSingleQuotes(((FileStorageLocation) storageLocation).getFile().getParent()), quotedSelection);
                    EditorUtils.getMatlab().eval("try open('" + path + "'); catch try open('" + quotedSelection + "'); catch edit('" + quotedSelection + "'); end;end;", EditorUtils.getShowErrorDialogCompletionObserver(owner)); //$NON-NLS-1$ //$NON-NLS-2$

                } else {
                    // Without a private match, the command tries open and falls back to edit,
                    // which handles names that open cannot resolve.
                    EditorUtils.getMatlab().eval("try, open('" + quotedSelection + "'); catch, edit('" + quotedSelection + "'); end", EditorUtils.getShowErrorDialogCompletionObserver(owner)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                }
            }
        }

    }

    private static boolean tryOpeningFunctionWithinFile(Editor editor, String selection) {
        int lineNumber = getMFunctionLineNumber(editor, selection);
        // If the selection is not a function in this document and nothing is selected, the
        // function name at the caret is tried instead.
        if (lineNumber == -1 && editor.getSelection().isEmpty()) {
            String functionUnderCursor = TextComponentUtils.getFunctionAt(editor.getDocument(), editor.getCaretPosition(), false);
            String quotedString = StringUtils.quoteSingleQuotes(functionUnderCursor);
            // The null check keeps a null name from reaching getMFunctionLineNumber, which rejects
            // null and empty names.
            if (quotedString != null) {
                lineNumber = getMFunctionLineNumber(editor, quotedString);
            }
        }

        if (lineNumber >= 0) {
            editor.goToLine(lineNumber + 1, false);
            return true;
        } else {
            return false;
        }
    }

    private static int getMFunctionLineNumber(Editor editor, String functionName) {
        Validate.notNull(functionName, "The function name cannot be null.");
        Validate.notEmpty(functionName, "The function name cannot be empty.");
        // For any non-MATLAB language this returns -1, so the caller falls through to opening the
        // file.
        return editor.getLanguage() instanceof MLanguage ? MDocumentUtils.getFunctionLineNumber((BaseDocument) editor.getDocument(), functionName) : -1;
    }

    private static boolean doesFileExistInPrivateDirectory(File file, String selection) {
        assert (file != null) : "File cannot be null";
        File potentialFile = new File(buildPrivatePath(file.getAbsolutePath(), selection));
        // Only a regular file counts. A directory with the same name does not.
        return potentialFile.exists() && potentialFile.isFile();
    }

    private static String buildPrivatePath(String filePath, String selection) {
        // If the directory already ends in "private", it is not nested again: /work/private plus
        // "helper" gives /work/private/helper. Otherwise /work gives /work/private/helper.
        String path = filePath.endsWith("private") ? filePath + File.separator + selection : filePath + File.separator + "private" + File.separator + selection; //$NON-NLS-1$ //$NON-NLS-2$
        // ".m" is appended unless the path already names an M file, so "helper" becomes helper.m
        // and "helper.m" stays as it is.
        return MLFileUtils.isMFile(path) ? path : path + ".m";
    }

    private void evaluateSelection(String selection) {
        try {
            MLExecuteServices.executeCommand(selection);
        } catch (OutOfMemoryError e) {
            Log.logThrowable(e);
        }

    }

    private void helpOnSelection(final Editor editor) {
        // Defer until the currently queued events have been handled.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                // Use the action's first key binding, if any.
                @SuppressWarnings("unchecked")
                List<KeyStrokeList> keystrokes = EditorAction.HELP_ON_SELECTION.getKeyBindings();
                KeyStrokeList keys = !keystrokes.isEmpty() ? keystrokes.get(0) : null;
                String helpTopic = null;

                try {
                    try {
                        helpTopic = SelectionAction.getOpenSelectionString(editor);
                        if (helpTopic == null) {
                            // With no selection string available, the topic becomes the statement
                            // text from its start up to the caret.
                            helpTopic = MDocumentUtils.getStatementUpToPosition((BaseDocument) editor.getDocument(), editor.getCaretPosition());
                        }
                    } catch (ClassCastException e) {
                        // If the document is not a BaseDocument, the topic is left null, and the
                        // help popup is still shown with no topic.
                        helpTopic = null;
                    }

                    HelpPopup.showHelp(editor.getTextComponent(), keys, helpTopic);
                } catch (BadLocationException e) {
                    // A BadLocationException from reading the document up to the caret is logged,
                    // and no popup is shown.
                    Log.logException(e);
                }

            }
        });
    }
}
