/*
 * Static helpers the editor uses to move the caret, open the name under the caret, insert and
 * reindent text, and build the go-to dialog and function popup menu for a text pane. Line numbers
 * from callers are 1-based and are clamped and shifted to 0-based before they reach the pane.
 * MDocumentUtils supplies function lines in both 0-based and 1-based form, and each caller
 * converts at that boundary. Multi-step edits are wrapped in startBlockEdit/endBlockEdit, and
 * selections are saved as document Positions so they follow text that is inserted or reformatted
 * before them. BadLocationException failures are logged rather than thrown.
 */
package com.mathworks.mde.editor;

import com.mathworks.jmi.MLFileUtils;
import com.mathworks.matlab.api.datamodel.StorageLocation;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mde.editor.codepad.Codepad;
import com.mathworks.mwswing.TextComponentUtils;
import com.mathworks.util.ArrayUtils;
import com.mathworks.util.Log;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.SyntaxTextPaneUtilities;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import com.mathworks.widgets.text.DocumentUtils;
import com.mathworks.widgets.text.STPInterface;
import com.mathworks.widgets.text.mcode.MDocumentUtils;
import com.mathworks.widgets.text.mcode.MLanguage;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.EditorKit;
import javax.swing.text.Position;

import org.apache.commons.lang.Validate;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.BaseKit;
import org.netbeans.editor.JumpList;

public class EditorViewUtils {
    /**
     * Label for the single entry of an empty function popup; PopupCallback.getDefaultLabel returns
     * it.
     */
    public static final String NO_FUNCTIONS_FOUND = EditorUtils.lookup("menuitem.Nofunctionsfound");
    /**
     * Start of the command string given to each go-to-function popup action, followed by a colon
     * and the function name.
     */
    public static final String GOTO_FUNCTION_PREFIX = "goto_function";
    
    private EditorViewUtils() {
        // Support only static methods (avoid instance creation):
    }
    
    public static String getFirstFunctionName(STPInterface pane) {
        return MDocumentUtils.getFirstFunctionName(MDocumentUtils.getMTree((BaseDocument)pane.getDocument()));
    }
    
    public static boolean isScript(STPInterface pane) {
        // Decided by elimination: anything not detected as a function or a class counts as a
        // script.
        return !isFunction(pane) 
            && !isClass(pane); 
    }
    
    public static boolean isFunction(STPInterface pane) {
        return MDocumentUtils.isFunction((BaseDocument)pane.getDocument());
    }
    
    public static boolean isClass(STPInterface pane) {
        return EditorUtils.getClassName(pane) != null;
    }

    // Bounds a 1-based line number to the document and shifts it to 0-based.
    static int boundAndShiftLineNumber(STPInterface StpInterface, int iLine) {
        // Example: with 10 lines, 0 and 1 both map to 0, 5 maps to 4, and 15 maps to 9.
        return Math.min(Math.max(1, iLine), StpInterface.getNumLines()) - 1;
    }

    static int boundPosition(STPInterface pane, int position) {
        // Clamps to the range [0, length]; for example -3 becomes 0 and length + 5 becomes length.
        return Math.min(pane.getLength(), Math.max(position, 0));
    }

    public static void goToLine(STPInterface StpInterface, int iLine) {
        goToLine(StpInterface, iLine, false);
    }
    
    public static void goToLine(STPInterface StpInterface, int iLine, boolean selectLine) {

        Validate.isTrue(iLine >= 0, "The given line number cannot be less than zero.");
        try {
            // Bound the line to the range [0, # Lines)
            int bounded = boundAndShiftLineNumber(StpInterface, iLine);
            iLine = bounded;
            // The caret lands on the line's first non-whitespace character rather than at column
            // 0.
            int lineStartWithoutWhiteSpace =
                DocumentUtils.getLineStartAfterWhitespace((BaseDocument)StpInterface.getDocument(), iLine);
            int startPortion = lineStartWithoutWhiteSpace;
            // When selecting, the range runs between the line end (without its terminator) and the
            // first non-whitespace character; otherwise both ends are the same offset and the
            // caret is only placed.
            if (selectLine) {
                startPortion = StpInterface.getLineEndNoEOL(iLine);
            }

            StpInterface.selectAndCenterIfNotVisible(startPortion, lineStartWithoutWhiteSpace);
        } catch (BadLocationException ble) {
            Log.logException(ble);
        }
    }

    public static void goToPositionAndHighlight(STPInterface StpInterface, int stopPos, int startPos) {
        // The parameters arrive as stop then start but are passed on as start then stop.
        StpInterface.selectAndCenterIfNotVisible(startPos, stopPos);
    }

    // Column values < 1 are treated as column 1, instead of throwing. This represents
    // a move to the left margin.
    public static void goToLine(STPInterface StpInterface, int iLine, int ColNum) {
        Validate.isTrue(iLine >= 0, "The given line number cannot be less than zero.");
        try {
            int bounded = boundAndShiftLineNumber(StpInterface, iLine);
            int colZeroBased = 0;
            if (ColNum >= 1) {
                // Converts the 1-based column to 0-based; anything below 1 stays at 0.
                colZeroBased = ColNum - 1;
            }

            int lineStart = StpInterface.getLineStart(bounded);
            int end_ofLine = StpInterface.getLineEndNoEOL(bounded);
            int offset = lineStart + colZeroBased;
            // bound offset to end of line 
            offset = Math.min(offset, end_ofLine);
            StpInterface.selectAndCenterIfNotVisible(offset, offset);
        } catch (BadLocationException ble) {
            Log.logException(ble);
        }
    }
    
    public static int[] getMFunctionLinePositions(STPInterface pane) {
        if (SyntaxTextPaneUtilities.isMCode(pane)) {
            // Only M code yields function positions; other content gets an empty array, so
            // openSelection goes straight to the MATLAB open command.
            return MDocumentUtils.getZeroBasedLineNumbersOfFunctions((BaseDocument)pane.getDocument());
        } else {
            return ArrayUtils.EmptyPrimitives.INT;
        }
    }
    
    // Open Selection
    public static void openSelection(STPInterface pane, StorageLocation location, Frame parent) {
        // A null result means nothing usable was found or the text spanned several lines, in which
        // case an error dialog has already been shown when parent is non-null.
        String name = getSelectionOrIdentifierFromCaretLoc(pane, parent, "error.selectionNewlineErrorOpen");
        if(name == null) {
            return;
        }
        
        // Records the current position in the jump list before any navigation, so the user can
        // jump back to it.
        JumpList.checkAddEntry(pane.getActiveTextComponent(), pane.getCaretPosition());
        
        //check for matching function name first
        int[] lines = getMFunctionLinePositions(pane); 
        // A function defined in this file takes priority over any file of the same name. Its line
        // is 0-based, so 1 is added for goToLine.
        for (int i = 0; i != lines.length; ++i) {
            String functionName = EditorUtils.getFunctionName(pane, lines[i]);
            if(functionName.equals(name)) {
                goToLine(pane, lines[i] + 1);
                return;
            }
        }

        /*
         * Construct the command which will execute after the decision has been made that a
         * name is an identifier and not the name of a function in this file.
         */
        String quotedName = StringUtils.quoteSingleQuotes(name);
        // For a file on disk, the commands first try a same-named file in the private folder
        // beside the file, then open on the plain name, and edit as the last resort.
        if(location instanceof FileStorageLocation) {
            if(doesFileExistInPrivateDirectory(((FileStorageLocation) location).getFile().getParentFile(), name)) {
                String privatePathQuoted = StringUtils.quoteSingleQuotes(((FileStorageLocation) location).getFile().getParent());
                String args = buildPrivatePath(privatePathQuoted, quotedName);

                // Errors from the evaluated command reach the user as a dialog parented to the
                // given frame, through the completion observer.
                EditorUtils.getMatlab().eval("try open('" + args + "'); "
                                + "catch try open('" + quotedName + "'); "
                                + "catch edit('" + quotedName + "'); end;"
                                + "end;", EditorUtils.getShowErrorDialogCompletionObserver(parent));
            } else {
                // Files with no match in the private folder only try open on the plain name and
                // fall back to edit.
                EditorUtils.getMatlab().eval("try, open('" + quotedName + "'); catch, edit('" + quotedName + "'); end", EditorUtils.getShowErrorDialogCompletionObserver(parent));
            }
        } else {
            // Locations that are not files on disk skip the private-folder lookup.
            EditorUtils.getMatlab().eval("try, open('" + quotedName + "'); catch, edit('" + quotedName + "'); end", EditorUtils.getShowErrorDialogCompletionObserver(parent));
        }
    }

    /*
     * Check the private directory for the file if not then let edit sort it out.
     */
    private static boolean doesFileExistInPrivateDirectory(File file, String fileName) {
        assert file != null : "File cannot be null";

        File privateFile = new File(buildPrivatePath(file.getAbsolutePath(), fileName));

        // True only for an existing regular file, not a directory, at the built path.
        return privateFile.exists() && privateFile.isFile();
    }

    private static String buildPrivatePath(String privatePathQuoted, String fileName) {
        String buffer;

        // Example: folder /work/proj and name foo give /work/proj/private/foo; when the folder
        // already ends with private, no second private segment is added.
        buffer = privatePathQuoted.endsWith("private") ? privatePathQuoted + File.separator + fileName
                : privatePathQuoted + File.separator + "private" + File.separator + fileName;
        // The .m extension is appended whenever MLFileUtils does not treat the built path as an M
        // file.
        if(!MLFileUtils.isMFile(buffer)) {
            buffer = buffer + ".m";
        }
        return buffer;
    }

    public static String getSelectionOrIdentifierFromCaretLoc(STPInterface pane, Component parent, String showDialogMessage) {
        String selection = pane.getSelectedText();
        // An empty or missing selection falls back to the function name at the caret.
        if(selection == null || selection.length() == 0) {
            selection = TextComponentUtils.getFunctionAtCaret(pane.getActiveTextComponent(), true);
        }
        return checkForNewlines(selection, parent, showDialogMessage);
    }
    
    public static String checkForNewlines(String selection, Component parent, String showDialogMessage) {
        // A null selection is passed through without a dialog.
        if (selection == null) {
            return selection;
        }
        //Eliminate any prefixed or suffixed new lines
        while (selection.startsWith("\n")) { 
            // Doesn't handle Windows/DOS newlines \r\n.
            selection = selection.substring(selection.indexOf((int)'\n') + 1);
        }
        while (selection.endsWith("\n")) {
            // Doesn't handle Windows/DOS newlines \r\n.
            selection = selection.substring(0, selection.lastIndexOf((int)'\n'));
        }
        
        // A null parent suppresses the dialog, but the multi-line selection is still rejected with
        // null.
        if (selection.contains("\n")) {
            // Present error dialog only if the parent is not null.
            if(parent != null) {
                DialogFactory.showErrorMessage(parent, EditorUtils.lookup(showDialogMessage));
            }
            return null;
        }
        return selection;
    }

    public static void addEndOfFileNewLineIfNecessary(final STPInterface pane) {
        // The terminator is added only when the auto-terminate option is on and the text does not
        // already end with it.
        boolean insertNewLineAtEnd = EditorOptions.isAutoTerminateLastLine() &&
                                     !pane.getText().endsWith(pane.getTerminator());
        if (insertNewLineAtEnd) {
            try {
                // Insert a new line at end of file, making sure that the insertion of the new line
                // doesn't alter the selection in any way.
                int newDot = pane.getSelectionDot();
                int newMark = pane.getSelectionMark();
                pane.insert(pane.getLength(), pane.getTerminator());
                // Appending at the very end can move a caret that sits there; in that case mark is
                // set first and dot is then moved, so a selection keeps its direction.
                if (pane.getSelectionDot() != newDot) {
                    pane.getCaret().setDot(newMark);
                    if (newDot != newMark) {
                        pane.getCaret().moveDot(newDot);
                    }
                }
            } catch (BadLocationException ble) {
                Log.logException(ble);
            }
        }
    }
    
    /**
     * Get the cell titles for explicitly defined cells. The start lines of those cells are passed 
     * (0-based as returned from the Codepad), and the titles are returned. 
     * The start lines passed in are returned 1-based.
     * @param startLines 0-based start line numbers for which to obtain titles.
     * @return titles the titles for the cells starting in the passed start lines.
     */
    public static Object[] getCellTitles(Codepad codepad, int[] startLines) {
        Object[] titles = codepad.getCellTitles(startLines);
        // Increments in place, so the caller's array itself becomes 1-based; titles are looked up
        // first, while the values are still 0-based. Example: {0, 12} becomes {1, 13}.
        for (int lineIx = 0; lineIx != startLines.length; lineIx++) {
            startLines[lineIx]++;
        }

        return titles;
    }

    public static void showGotoDialog(Editor editor, Codepad codepad) {
        int[] startLines = ArrayUtils.EmptyPrimitives.INT;
        Object[] titles = ArrayUtils.EmptyObjects.STRING;
        if (codepad != null) {
            // Cell titles are fetched only when explicit cells exist; otherwise both arrays stay
            // empty.
            startLines = codepad.getExplicitCellStartLines();
            if (startLines.length > 0) {
                titles = getCellTitles(codepad, startLines);
            }
        }

        BaseDocument doc = (BaseDocument)editor.getDocument();
        int[] functionLineNums = ArrayUtils.EmptyPrimitives.INT;
        String[] functionNames = ArrayUtils.EmptyObjects.STRING;
        if (isMatlabLanguage(editor)) {
            // One-based function lines match the 1-based cell lines and the 1-based current line
            // given to the dialog.
            functionLineNums = MDocumentUtils.getOneBasedLineNumbersOfFunctions(doc);
            List<String> functionNamesList = MDocumentUtils.getFunctionNames(doc);
            functionNames = functionNamesList.toArray(new String[functionNamesList.size()]);
        }
        // The document line index is 0-based, so 1 is added for the dialog.
        int currentLine = DocumentUtils.getLineNumberFromPosition(doc, editor.getCaretPosition()) + 1;
        int result = DialogFactory.getEditorDialogProvider().showGotoDialog(EditorUiUtils.getParentFrame(editor.getComponent()),
                                                       currentLine,
                                                       functionNames, functionLineNums,
                                                       titles,
                                                       startLines,
                                                       editor.getLongName());
        // -1 means no line was chosen; any other result is passed to goToLine as a 1-based line,
        // and focus returns to the editor.
        if (result != -1) {
            editor.goToLine(result, false);
            editor.getComponent().requestFocus();
        }
    }

    private static boolean isMatlabLanguage(Editor editor) {
        return editor.getLanguage() instanceof MLanguage;
    }

    public static void scrollTextAvoidingWindow(final STPInterface pane, final Window windowToAvoid) {
        Validate.notNull(windowToAvoid, "Window cannot be null.");

        // Runs later on the Swing event thread, and the window's bounds are read at that point,
        // not when this method is called.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                SyntaxTextPaneUtilities.scrollSelToView(pane,windowToAvoid.getBounds());
            }
        });
    }

    /**
     * A convenience method for performing a smart indent action on the whole text of an STP,
     * restoring the current selection afterwards.
     */
    public static void smartIndent(STPInterface syntaxTextPane){
        
        EditorKit myEditorKit = syntaxTextPane.getEditorKit();
        // Panes whose kit is not a BaseKit are left untouched.
        if(myEditorKit instanceof BaseKit){
            try {
                
                //grab a reference to the beginning and end of the current selection
                Position dot = syntaxTextPane.getDocument().createPosition(syntaxTextPane.getCaret().getDot());
                Position mark = syntaxTextPane.getDocument().createPosition(syntaxTextPane.getCaret().getMark());
                
                //select all, smart indent
                BaseKit baseKit = (BaseKit)myEditorKit;
                // Selecting everything first makes the format action apply to the whole text.
                baseKit.getActionByName("select-all").actionPerformed(new ActionEvent(syntaxTextPane.getActiveTextComponent(),0,null));
                baseKit.getActionByName("format").actionPerformed(new ActionEvent(syntaxTextPane.getActiveTextComponent(),0,null));
                
                //restore the current selection
                syntaxTextPane.getCaret().setDot(mark.getOffset());
                syntaxTextPane.getCaret().moveDot(dot.getOffset());
                
            } catch (BadLocationException e) {
                Log.logException(e);
            }
        }
    }
    
    public static PopupAction[] createFunctionPopupActions(Editor editor) {
        return createFunctionPopupActions(editor, true);
    }

    public static PopupAction[] createFunctionPopupActions(Editor editor, boolean showEmptyMenu) {
        PopupCallback callback = new PopupCallback(editor);
        int[] functionLineIndices = getZeroBasedFunctionLineNumbers(editor);

        // With no functions, the result is either one default entry showing NO_FUNCTIONS_FOUND or
        // an empty array.
        if (functionLineIndices.length == 0) {
            if (showEmptyMenu) {
                return new PopupAction[]{new PopupAction(callback)};
            } else {
                return new PopupAction[0];
            }
        }
        
        // Sort the go to function actions by name, but keep the first
        // function at the top unless the file defines a class.
        PopupAction firstAction = null;
        List<PopupAction> menuActions = new ArrayList<PopupAction>();
        for (int fnIndex = 0; fnIndex < functionLineIndices.length; fnIndex++) {
            String fnName = getFunctionName(editor, functionLineIndices[fnIndex]);
            // Example: a function named foo gets the command string goto_function:foo and keeps
            // its 0-based line.
            PopupAction action = new PopupAction(callback,
                                                 fnName,
                                                 GOTO_FUNCTION_PREFIX +":" + fnName,
                                                 functionLineIndices[fnIndex]);
            menuActions.add(action);
            
            if (fnIndex == 0) {
                firstAction = action;
            }
        }

        // Example: functions main, zeta and alpha give main, alpha, zeta in a function file, but
        // alpha, main, zeta in a class file.
        Collections.sort(menuActions, new PopupComparator());
        if(getFirstClassName(editor) == null) {
            // The action is removed and reinserted at index 0, so the first function appears only
            // once.
            menuActions.remove(firstAction);
            menuActions.add(0,firstAction);
        }
        return menuActions.toArray(new PopupAction[menuActions.size()]);
    }

    /**
     * Utility class used to invoke menu operations.
     */
    private static class PopupCallback implements PopupAction.Callback {
        private final Editor fEditor;

        private PopupCallback(Editor editor) {
            fEditor = editor;
        }

        public void gotoLine(int row) {
            // Rows are 0-based function lines, while goToLine expects 1-based lines.
            fEditor.goToLine(row + 1, false);
        }

        public void requestFocusInPane() {
            fEditor.getComponent().requestFocus();
        }

        public String getDefaultLabel() {
            return NO_FUNCTIONS_FOUND;
        }
    }

    private static int[] getZeroBasedFunctionLineNumbers(Editor editor) {
        // Non-MATLAB languages get an empty array, which makes createFunctionPopupActions return
        // its empty-menu result.
        return isMatlabLanguage(editor) ? 
                MDocumentUtils.getZeroBasedLineNumbersOfFunctions((BaseDocument)editor.getDocument())
                : ArrayUtils.EmptyPrimitives.INT;
    }

    private static String getFunctionName(Editor editor, int zeroBasedLineNumber) {
        return isMatlabLanguage(editor) ? 
                MDocumentUtils.getFunctionName((BaseDocument)editor.getDocument(), zeroBasedLineNumber)
                : null;
    }
    
    private static String getFirstClassName(Editor editor) {
        return isMatlabLanguage(editor) ? 
                MDocumentUtils.getFirstClassName(MDocumentUtils.getMTree((BaseDocument)editor.getDocument()))
                : null;
    }
    
    private static class PopupComparator implements Comparator<PopupAction> {
        public int compare(PopupAction one, PopupAction two) {
            // Orders by action name, ignoring case.
            return one.getName().compareToIgnoreCase(two.getName());
        }
    }
    
    /**
     * @param pane the text pane to edit
     * @param textToInsert the String to be inserted at the caret location
     */
    public static void insertAtCaret(STPInterface pane, String textToInsert) {
        Validate.notNull(pane, "'pane' cannot be null");
        Validate.notNull(textToInsert, "'textToInsert' cannot be null");
        
        try {
            pane.startBlockEdit();
            // The inserted text replaces the selection; with no selection, start equals end and
            // nothing is removed. Both steps share one block edit.
            pane.delete(pane.getSelectionStart(), pane.getSelectionEnd());
            pane.insert(pane.getCaretPosition(), textToInsert);
        } catch (BadLocationException e1) {
            Log.logException(e1);
        } finally {
            pane.endBlockEdit();
        }
    }

    /**
     * Smart indent text insertion into document. The selection is deleted,
     * the text is inserted at the caret and smart indented at that point.
     * @param pane to insert into
     * @param textToInsert the string to insert
     */
    public static void insertAndSmartIndentAtCaret(STPInterface pane, String textToInsert) {
        Validate.notNull(pane, "'pane' cannot be null");
        Validate.notNull(textToInsert, "'textToInsert' cannot be null");
        try {
            pane.startBlockEdit();
            pane.delete(pane.getSelectionStart(), pane.getSelectionEnd());
            // Inserts at the caret as it stands after the deletion; insertAndSmartIndent opens its
            // own block edit nested inside this one.
            insertAndSmartIndent(pane, textToInsert, pane.getCaretPosition());
        } catch (BadLocationException e) {
            Log.logException(e);
        } finally {
            pane.endBlockEdit();
        }
    }

    public static void insertAndSmartIndent(final STPInterface pane, String textToInsert, int pos) {
        Validate.notNull(pane, "'pane' cannot be null");
        Validate.notNull(textToInsert, "'textToInsert' cannot be null");
        try {
            pane.startBlockEdit();
            pane.insert(pos, textToInsert);
            // Save the selection's locations.
            Position dot = pane.getDocument().createPosition(pane.getSelectionStart());
            Position mark = pane.getDocument().createPosition(pane.getSelectionEnd());
            // Only the inserted range is selected when the smart indent action runs, and the saved
            // selection is restored afterwards.
            pane.select(pos, pos + textToInsert.length());
            pane.getSmartIndentAction().actionPerformed(new ActionEvent(pane.getActiveTextComponent(), 0, null));
            // Restore the selection
            pane.select(dot.getOffset(), mark.getOffset());
        } catch (BadLocationException e) {
            Log.logException(e);
        } finally {
            pane.endBlockEdit();
        }
    }
}
