/*
 * Shows, read-only, the display string of one workspace variable that has no dedicated editor, and
 * offers copy, select-all, save, page setup and print actions for it. updateData starts two MATLAB
 * calls through the workspace-refresh MCR that run one after the other without blocking: the first
 * asks whether the variable exists and its answer goes to PITACO. PITACO then asks for the display
 * string, and ValueCO writes that string into the area, turning it red after a failed call and
 * dropping lines that hold MATLAB hyperlinks. fNormalForegroundColor and fCurrentlyDisplayingError
 * are shared by setForeground, getForeground and ValueCO, so the error red never becomes the
 * stored normal colour.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mlwidgets.workspace.WorkspaceMCRProvider;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.spreadsheet.IClipboardOpProvider;
import com.mathworks.widgets.spreadsheet.IPrintingOpProvider;
import com.mathworks.widgets.spreadsheet.ISaveOpProvider;
import com.mathworks.widgets.spreadsheet.ISelectionOpProvider;
import com.mathworks.widgets.text.print.MultiHeaderTextPrinter;
import com.mathworks.widgets.text.print.PrintUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Scanner;

import javax.swing.Action;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import org.jetbrains.annotations.NotNull;

/**
 * This class is used as a text area to view unsupported class data.
 */
public class UnsupportedClassTextArea extends MJTextArea
    implements IClipboardOpProvider, ISelectionOpProvider, ISaveOpProvider, IPrintingOpProvider, UpdatableData
{
    /**
     * The variable being shown; its name is rewritten by rename, and it decides which workspace
     * path updateData takes.
     */
    protected final WorkspaceVariable fVar;
    /**
     * Colour used whenever no error is shown; getForeground returns it even while the text is red.
     */
    protected Color fNormalForegroundColor;
    /**
     * True from a failed MATLAB call until the next successful one; while set, setForeground only
     * stores the colour and does not show it.
     */
    private boolean fCurrentlyDisplayingError = false;

    private final MJAbstractAction fSaveAction;
    private final TextAreaCopyAction fCopyAction;
    private final SelectAllAction fSelectAllAction;

    private final MJAbstractAction fPageSetupAction;
    private final MJAbstractAction fPrintAction;
    private final MJAbstractAction fPrintSelectionAction;

    private final MInputMap fInputMap;

    /**
     * Shows the variable that backs the given table model.
     */
    UnsupportedClassTextArea(MatlabArrayTableModel tableData)
    {
        this(tableData.getVariable());
    }

    /**
     * Builds all actions; only the protected constructor can skip them.
     */
    UnsupportedClassTextArea(final WorkspaceVariable var)
    {
        this(var, true);
    }

    protected UnsupportedClassTextArea(final WorkspaceVariable var, boolean createActions)
    {
        super();
        fVar = var;
        // getForeground is overridden to return this very field, so this line reads back the
        // value, if any, that the overridden setForeground stored while the superclass was being
        // built.
        fNormalForegroundColor = getForeground();
        setEditable(false);

        // With createActions false, the input map and every action stay null, so each action
        // getter below returns null.
        if (createActions)
        {
            final TextAreaActionProvider actionProvider = new TextAreaActionProvider();
            // The input map must exist before the actions are built, because the copy and
            // select-all constructors call registerWithInputMap, which writes key bindings into
            // fInputMap.
            fInputMap = MInputMap.createMInputMap(this);
            // One actionProvider is shared by the save, page setup and print actions, so each of
            // them calls back into this text area.
            fSaveAction = ArrayUtils.getSaveAction(fVar.getWorkspaceVariableNameTemp(), actionProvider);
            fCopyAction = new TextAreaCopyAction();
            fSelectAllAction = new SelectAllAction();
            fPageSetupAction = new ArrayUtils.PageSetupAction(actionProvider);
            fPrintSelectionAction = new TextAreaPrintSelectionAction(actionProvider);
            fPrintAction = new ArrayUtils.PrintAction(actionProvider);
        }
        else
        {
            fInputMap = null;
            fSaveAction = null;
            fCopyAction = null;
            fSelectAllAction = null;
            fPageSetupAction = null;
            fPrintSelectionAction = null;
            fPrintAction = null;
        }
    }

    public String getVariableName()
    {
        return fVar.getVariableName();
    }

    private void updateDataDefaultWorkspace()
    {
        // Single quotes in the variable expression are escaped so that it can sit inside the
        // single-quoted MATLAB literals of the statement below.
        String quotedVarNameForEval = StringUtils.quoteSingleQuotes(fVar.toString());
        // The variable counts as existing if it exists directly, or if its base variable exists
        // and the name is an indexed entity whose value still has appropriate indexing.
        // @formatter:off
        String statement = "builtin('exist','" + quotedVarNameForEval + "', 'var') || " + //
            "(builtin('exist',arrayviewfunc('getBaseVariableName', '" + quotedVarNameForEval + "'), 'var')" + " && "
            + "arrayviewfunc('isPossibleIndexedEntityName', '" + quotedVarNameForEval + "')" + " && "
            + "eval(['arrayviewfunc(''valueHasAppropriateIndexing'', ''" + quotedVarNameForEval + "'',' " + //
            "arrayviewfunc('getBaseVariableName', '" + quotedVarNameForEval + "') ')' ])" + ")";
        // @formatter:on
        if (ArrayUtils.isLogging()) ArrayUtils.log(getClass(), 1, statement);

        // Evaluated with one output and without blocking; the logical answer goes to a new PITACO.
        WorkspaceMCRProvider.getMCRForWorkspaceRefresh().feval("eval", new String[] { statement }, 1, new PITACO());
    }

    private void updateDataNonDefaultWorkspace()
    {
        String function = "arrayviewfunc";
        Object[] args = new Object[] { "uctaUpdateData", fVar };

        if (ArrayUtils.isLogging()) ArrayUtils.log(getClass(), 1, function + Arrays.toString(args));
        // Outside the default workspace, the WorkspaceVariable object itself is passed to
        // arrayviewfunc instead of an eval string, and the existence answer still goes to PITACO.
        WorkspaceMCRProvider.getMCRForWorkspaceRefresh().feval(function, args, 1, new PITACO());
    }

    /**
     * Starts the two-step refresh; the text changes only later, when ValueCO runs.
     */
    public void updateData()
    {
        // When MATLAB is not available nothing is sent and the current text stays as it is.
        if (Matlab.isMatlabAvailable())
        {
            if (fVar.isDefaultWorkspace())
            {
                updateDataDefaultWorkspace();
            }
            else
            {
                updateDataNonDefaultWorkspace();
            }
        }
    }

    /**
     * Renames the variable and then refreshes, so the text follows the new name or reports it as
     * missing.
     */
    void rename(final String name)
    {
        fVar.setVariableName(name);
        updateData();
    }

    //
    // Internal classes
    //
    private class PITACO implements CompletionObserver
    {
        /**
         * Called when the operation has completed.
         *
         * @param id
         *            the unique id associated with the completed operation.
         * @param result
         *            the result of the completed operation.
         */
        @Override
        public void completed(int id, Object result)
        {
            // A new ValueCO is made for each completion; every branch below ends by handing it
            // either text or a failed result.
            CompletionObserver valueCO = new ValueCO();

            // Only a successful call that returns a logical array counts as an existence answer.
            // Anything else, such as a failed call or the string from
            // getUnsupportedVariableString, goes straight to ValueCO, which shows it or reports an
            // error.
            if ((Matlab.getExecutionStatus(id) == 0) && (result instanceof boolean[]))
            {
                boolean[] matResult = (boolean[])result;
                // The existence test must yield exactly one logical value; any other length is
                // reported as an unexpected error.
                if (matResult.length != 1)
                {
                    valueCO.completed(id, ArrayUtils.getResource("error.unexpected"));
                }
                else
                {
                    if (!matResult[0])
                    {
                        // Passes the sentinel, which ValueCO turns into the localized "does not
                        // exist" message.
                        valueCO.completed(id, UnsupportedClassTextArea.DOESNOTEXISTPLACEHOLDER);
                    }
                    else
                    {
                        // Variable exists, so ask for its display string
                        if (fVar.isDefaultWorkspace())
                        {
                            // The same element limit, 524288, fills in the too-large message and
                            // is also passed as the numeric limit.
                            String maxElements = Integer.toString(524288);
                            // The two messages are quoted as MATLAB strings, while the variable
                            // expression is left unquoted, so arrayviewfunc receives the
                            // variable's value.
                            String statement = "arrayviewfunc('getUnsupportedString', '" + ArrayUtils.getResource("status.TooLarge", maxElements) + "', '"//
                                    + ArrayUtils.getResource("status.CannotReference") + "'," + maxElements + "," + fVar.getWorkspaceVariableNameTemp() + ");";

                            if (ArrayUtils.isLogging())
                            {
                                ArrayUtils.log(getClass(), 2, statement);
                            }

                            // The display string, or the failure, goes directly to valueCO.
                            WorkspaceMCRProvider.getMCRForWorkspaceRefresh().feval("eval", new String[] { statement }, 1, valueCO);
                        }
                        else
                        {
                            String function = "arrayviewfunc";
                            Object[] args = getArgsForUnsupportedVariableString();

                            if (ArrayUtils.isLogging())
                                ArrayUtils.log(getClass(), 1, function + Arrays.toString(args));
                            // The answer goes to a new PITACO. Because it is not a logical array,
                            // that PITACO forwards it to its own ValueCO, which shows it.
                            WorkspaceMCRProvider.getMCRForWorkspaceRefresh().feval(function, args, 1, new PITACO());
                        }
                    }
                }
            }
            else
            {
                valueCO.completed(id, result);
            }
        }
    }

    /**
     * Arguments for the display-string call outside the default workspace, using the same limit as
     * the default-workspace path.
     */
    @NotNull
    private Object[] getArgsForUnsupportedVariableString()
    {
        // The limit appears twice: as text inside the too-large message and as the int 524288.
        String maxElements = Integer.toString(524288);
        return new Object[] {
            "getUnsupportedVariableString",
            fVar,
            ArrayUtils.getResource("status.TooLarge", maxElements),
            ArrayUtils.getResource("status.CannotReference"),
            524288,
        };
    }

    /**
     * Empties the text only; the foreground colour and error flag are left as they are.
     */
    void clear()
    {
        setText("");
    }

    @Override
    public void setForeground(Color color)
    {
        // Always records the requested colour. While an error is shown the red stays on screen,
        // and the stored colour is applied when ValueCO next sees a successful call.
        fNormalForegroundColor = color;
        if (!fCurrentlyDisplayingError)
            super.setForeground(color);
    }

    @Override
    public Color getForeground()
    {
        // Returns the normal colour, not the red that super holds while an error is shown.
        return fNormalForegroundColor;
    }

    void setNonExistentVariableName()
    {
        // Same message ValueCO shows when it receives the sentinel.
        final String text = ArrayUtils.getResource("status.Nonexistent.Named", fVar.getWorkspaceVariableNameTemp());
        setText(text);
    }

    private class ValueCO implements CompletionObserver
    {
        /**
         * Called when the operation has completed.
         *
         * @param id
         *            the unique id associated with the completed operation.
         * @param result
         *            the result of the completed operation.
         */
        @Override
        public void completed(final int id, final Object result)
        {
            // Execution status 0 clears the flag before calling setForeground, so the override
            // actually applies the normal colour again.
            if (Matlab.getExecutionStatus(id) == 0)
            {
                fCurrentlyDisplayingError = false;
                setForeground(fNormalForegroundColor);
            }
            else
            {
                fCurrentlyDisplayingError = true;
                // Calls super directly, because going through the override would store red as the
                // normal colour.
                UnsupportedClassTextArea.super.setForeground(Color.red);
            }

            final String resultStr;
            final String htmlLinkMarkup = "<a href=\"matlab:";
            if (result instanceof String)
            {
                // Matched by prefix; PITACO passes exactly the sentinel.
                if (((String)result).startsWith(DOESNOTEXISTPLACEHOLDER))
                {
                    resultStr = ArrayUtils.getResource("status.Nonexistent.Named", fVar.getWorkspaceVariableNameTemp());
                }
                else
                {
                    resultStr = (String)result;
                }
            }
            else
            {
                // A non-string result, such as null or a failed call's value, asks MATLAB
                // synchronously for the last error message. Any exception is ignored and leaves
                // lasterr null.
                String lasterr = null;
                try
                {
                    lasterr = (String)Matlab.mtFeval("lasterr", null, 1);
                }
                catch (Exception e)
                {
                    // ignore
                }

                // A null or empty last error falls back to the generic unexpected-error message.
                if (lasterr != null && !lasterr.isEmpty())
                {
                    resultStr = ArrayUtils.getResource("error.unexpectedWithMsg", lasterr);
                }
                else
                {
                    resultStr = ArrayUtils.getResource("error.unexpected");
                }
            }
			/*
			Scan the text line by line and drop the lines that contain MATLAB links.
			*/
            final Scanner scan = new Scanner(resultStr);
            // Each kept line gets the platform line separator, so the text ends with one. For
            // example, "a", a hyperlink line and "c" become "a", separator, "c", separator; an
            // empty string yields empty text.
            StringBuilder buffer = new StringBuilder();
            try
            {
                while (scan.hasNextLine())
                {
                    final String line = scan.nextLine();

                    // if it doesn't contain a link, add the whole line
                    if (!line.contains(htmlLinkMarkup))
                    {
                        buffer.append(line).append(System.getProperty("line.separator"));
                    }
                }
            }
            finally
            {
                // The Scanner is closed in finally, so it is released even if reading throws.
                scan.close();
            }
            setText(buffer.toString());
        }
    }

    //
    // IClipboardOpProvider
    //
    private class TextAreaCopyAction extends MJAbstractAction implements CaretListener
    {
        /**
         * The action is registered with the key-binding manager under the SpreadsheetTable context
         * before registerWithInputMap runs, whose assertion requires that registration.
         */
        TextAreaCopyAction()
        {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("SpreadsheetTable", "copy-to-clipboard",
                    this);
            this.setComponentName("Copy");
            registerWithInputMap(this);
            // Listens to the caret so that the enabled state follows the selection.
            addCaretListener(this);
            updateEnabledState();
        }

        public void caretUpdate(CaretEvent e)
        {
            updateEnabledState();
        }

        private void updateEnabledState()
        {
            // Enabled only while some text is selected.
            setEnabled(getSelectedText() != null);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            String text = getSelectedText();
            // On X Windows the selection is also put into the X selection, besides the normal
            // clipboard below.
            if (PlatformInfo.isXWindows())
            {
                MJClipboard.getMJClipboard().setXSelectionContents(text);
            }
            MJClipboard.getMJClipboard().setContents(text, null);
        }
    }

    /**
     * The area is not editable, so cut, paste and Excel paste have no action and return null.
     */
    public final Action getCutAction()
    {
        return null;
    }

    public final Action getCopyAction()
    {
        return fCopyAction;
    }

    public final Action getPasteAction()
    {
        return null;
    }

    public final Action getExcelPasteAction()
    {
        return null;
    }

    public final Action getSelectAllAction()
    {
        return fSelectAllAction;
    }

    private void registerWithInputMap(final MJAbstractAction action)
    {
        // Only checked when assertions are enabled.
        assert MatlabKeyBindings.getManager().containsActionAndContext(action)
                : "Action is not registered in keybinding manager";
        // Uses fInputMap, so this must run after the constructor has assigned it.
        MatlabKeyBindings.getManager().addKeyBindings(action, this.fInputMap);
        MatlabKeyBindings.getManager().addToActionMap(action, getActionMap());
    }

    //
    // ISaveOpProvider
    //
    public final Action getSaveAction()
    {
        return fSaveAction;

    }

    //
    // Helper classes
    //
    private class SelectAllAction extends ArrayUtils.BaseAction
    {
        SelectAllAction()
        {
            // The action name and component name are given here, then the key binding is installed
            // on this text area.
            super("select-all", "SelectAll");
            registerWithInputMap(this);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            selectAll();
        }
    }

    private class TextAreaPrintSelectionAction extends ArrayUtils.PrintSelectionAction implements CaretListener
    {
        /**
         * Like the copy action, it is enabled only while a selection exists and is updated on each
         * caret move.
         */
        TextAreaPrintSelectionAction(ArrayUtils.PrintActionProvider provider)
        {
            super(provider);
            addCaretListener(this);
            updateEnabledState();
        }

        public void caretUpdate(CaretEvent e)
        {
            updateEnabledState();
        }

        private void updateEnabledState()
        {
            setEnabled(getSelectedText() != null);
        }
    }

    /**
     * Header text: the page title, a tab, the page label and a trailing space.
     */
    private static String getMainHeaderText(String variableName)
    {
        return ArrayUtils.getResource("printing.pageTitle",
            variableName)
                + "\t" + ArrayUtils.getResource("printing.header.pg") + " ";
    }

    protected void printTextArea()
    {
        final String variableName = getVariableName();
        final String title = ArrayUtils.getResource("printing.pageTitle", variableName);
        // Prints the whole text in the area's own font, with the variable's page title and header.
        MultiHeaderTextPrinter.printPlainText(this, this.getFont(), title, getMainHeaderText(variableName));
    }

    protected void printSelection()
    {
        final String variableName = getVariableName();
        final String title = ArrayUtils.getResource("printing.pageTitle", variableName);
        // Same as printTextArea, but prints only the current selection.
        MultiHeaderTextPrinter.printPlainTextSelection(this, this.getFont(), title, getMainHeaderText(variableName));
    }

    protected void pageSetup()
    {
        // The page-setup title is fetched without a variable name, unlike the print titles.
        PrintUtils.showPageSetupDialog(ArrayUtils.getResource("printing.pageTitle"));
    }


    //
    // IPrintingOpProvider
    //
    @Override
    public final Action getPrintAction()
    {
        return fPrintAction;
    }

    @Override
    public final Action getPrintSelectionAction()
    {
        return fPrintSelectionAction;
    }

    @Override
    public final Action getPageSetupAction()
    {
        return fPageSetupAction;
    }

    /**
     * Adapter handed to the ArrayUtils save and print actions; each callback is routed back to the
     * outer text area.
     */
    private class TextAreaActionProvider implements ArrayUtils.PrintActionProvider, ArrayUtils.SaveActionProvider
    {

        public void printSelection()
        {
            UnsupportedClassTextArea.this.printSelection();
        }

        public void print()
        {
            UnsupportedClassTextArea.this.printTextArea();
        }

        public void pageSetup()
        {
            UnsupportedClassTextArea.this.pageSetup();
        }

        public void registerWithInputAndActionMaps(MJAbstractAction action)
        {
            UnsupportedClassTextArea.this.registerWithInputMap(action);
        }

        public Component getComponentForDialog()
        {
            return UnsupportedClassTextArea.this;
        }

    }

    /**
     * Sentinel passed from PITACO to ValueCO to mark a missing variable; ValueCO never shows it as
     * text.
     */
    private static final String DOESNOTEXISTPLACEHOLDER = "DOESNOTEXISTPLACEHOLDER";
}
