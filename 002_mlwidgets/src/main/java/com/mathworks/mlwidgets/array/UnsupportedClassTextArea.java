package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.action.AbstractCopyAction;
import com.mathworks.widgets.action.AbstractPageSetupAction;
import com.mathworks.widgets.action.AbstractPrintAction;
import com.mathworks.widgets.action.AbstractPrintSelectionAction;
import com.mathworks.widgets.action.AbstractSaveAction;
import com.mathworks.widgets.spreadsheet.IClipboardOpProvider;
import com.mathworks.widgets.spreadsheet.IPrintingOpProvider;
import com.mathworks.widgets.spreadsheet.ISaveOpProvider;
import com.mathworks.widgets.spreadsheet.ISelectionOpProvider;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * Read-only text view for values of classes that have no dedicated editor.
 * It shows the descriptive string that MATLAB returns for the value.
 */

class UnsupportedClassTextArea
    extends MJTextArea
    implements IClipboardOpProvider,
               ISelectionOpProvider,
               ISaveOpProvider,
               IPrintingOpProvider,
               UpdatableData
{
    protected String fVar = null;
    private Matlab fMatlab = null;
    protected Color fNormalForegroundColor;

    // Indicates whether an error message is currently displayed. While it is,
    // the text is shown in red; otherwise the normal foreground color is used.
    private boolean fCurrentlyDisplayingError = false;

    /////////////////////////////////////////////////////////////////////////////////////////////
    // ACTION SUPPORT
    /** The save action. */
    private SaveAction fSaveAction = null;
    /** The copy action. */
    private CopyAction fCopyAction = null;
    /** The select all action. */
    private SelectAllAction fSelectAllAction = null;

    // Resource locations
    private static ResourceBundle sBundle_Desktop = null;
    private static final String WORKSPACE_RESDIR = "/com/mathworks/mlwidgets/workspace/resources/";
    private static final String DESKTOP_RESOURCE = "com.mathworks.mwswing.desk.resources.RES_Desktop";
    private static final String DOESNOTEXISTPLACEHOLDER = "DOESNOTEXISTPLACEHOLDER";
    /////////////////////////////////////////////////////////////////////////////////////////////

    UnsupportedClassTextArea ( final MatlabArrayTableModel model )
    {
        this ( model.getVariableName() );
    }

    UnsupportedClassTextArea ( final String varName )
    {
        super();
        fVar = varName;
        fMatlab = new Matlab();

        fNormalForegroundColor = getForeground();

        // Make sure that editing is turned off
        setEditable( false );

        /////////////////////////////////////////////////////////////////
        // ACTION SUPPORT
        /////////////////////////////////////////////////////////////////
        fSaveAction = new SaveAction();
        fCopyAction = new CopyAction();
        fSelectAllAction = new SelectAllAction();
        registerWithInputMap(fCopyAction);
        registerWithInputMap(fSelectAllAction);
        /////////////////////////////////////////////////////////////////
        // END ACTION SUPPORT
        /////////////////////////////////////////////////////////////////
    }

    public String getVariableName()
    {
        return fVar;
    }

    /*
     * The order of checks in the first two terms is important.
     * We want to make sure that either A) we have a real non-base-object name, or
     * B) it's a valid indexing expression for a legitimate base variable. But if the
     * base variable doesn't exist, we want to avoid the call to eval.
     */
    public void updateData()
    {
        // fVar is placed inside the MATLAB command text unescaped, so it must be a name or
        // indexing expression without quotes.
        final String existTerm = "exist('" + fVar + "', 'var')"; //$NON-NLS-1$ //$NON-NLS-2$
        final String existBase = "exist(arrayviewfunc('getBaseVariableName', '" + fVar + "'), 'var')"; //$NON-NLS-1$ //$NON-NLS-2$
        final String isIndex   = "arrayviewfunc('isPossibleIndexedEntityName', '" + fVar + "')"; //$NON-NLS-1$ //$NON-NLS-2$
        // The indexing check runs through eval, so it is parsed only if the earlier terms pass;
        // short-circuit evaluation keeps eval from running on a missing base variable.
        final String isAppropr = "eval(['arrayviewfunc(''valueHasAppropriateIndexing'', ''" //$NON-NLS-1$
                + fVar + "'',' arrayviewfunc('getBaseVariableName', '"  //$NON-NLS-1$
                + fVar + "') ')' ])";  //$NON-NLS-1$

        // Gives, for example, exist('a', 'var') || (exist(base, 'var') && isIndex && isAppropr).
        // Reordering the terms would lose the short-circuit guard.
        final String command = existTerm + " || " //$NON-NLS-1$
                               + "(" + existBase //$NON-NLS-1$
                               + " && " + isIndex //$NON-NLS-1$
                               + " && " + isAppropr + ")"; //$NON-NLS-1$ //$NON-NLS-2$
        if (ArrayUtils.isLogging()) {
            ArrayUtils.log(this.getClass(), 1, command);
        }

        // the execution of the server command
        fMatlab.feval("eval", //$NON-NLS-1$
                new String[]{command},
                1,                // number of return values desired
                new PITACO());    // the observer callback

    }

    // Handles the result of the existence check. If the variable is valid, the
    // second MATLAB command is issued to fetch its description; otherwise the
    // variable is reported as nonexistent.
    private class PITACO
        implements CompletionObserver
    {
        /**
         * Runs in two stages: this checks existence, and ValueCO shows the outcome. Every path
         * ends in a ValueCO call or in a second feval that reports to ValueCO.
         */
        public void completed(final int evalID, final Object result)
        {
            final CompletionObserver palmall = new ValueCO();
            if (Matlab.getExecutionStatus(evalID) == 0 &&
                   (result instanceof boolean[])) {
                final boolean[] existBoolArray = (boolean[]) result;

                // A non-scalar answer is treated as unexpected rather than taking its first
                // element.
                if (existBoolArray.length != 1) {
                    palmall.completed(evalID, ArrayUtils.getResource("error.unexpected")); //$NON-NLS-1$
                    return;
                }

                final boolean isValid = existBoolArray[0];
                if (!isValid) {
                    // The placeholder string is mapped to the localized nonexistent message by
                    // ValueCO.
                    palmall.completed(evalID, DOESNOTEXISTPLACEHOLDER);
                    return;
                }

                // Launch second command!
                final String thresholdParamter = Integer.toString(524288);
                final String command = "arrayviewfunc('getUnsupportedString', " //$NON-NLS-1$
                                           + fVar + ", "     //$NON-NLS-1$
                                           + thresholdParamter + ", '"  //$NON-NLS-1$
                                           + ArrayUtils.getResource("status.TooLarge", //$NON-NLS-1$
                                                 thresholdParamter) + "');"; //$NON-NLS-1$
                if (ArrayUtils.isLogging()) {
                    ArrayUtils.log(this.getClass(), 2, command);
                }
                fMatlab.feval("eval", new String[]{command}, 1, palmall); //$NON-NLS-1$
                return;
            }

            // A failed or non-boolean result goes on unchanged; ValueCO shows red text, and the
            // generic message if the result is not a String.
            palmall.completed(evalID, result);
        }
    }

    void clear()
    {
        setText(""); //$NON-NLS-1$
    }

    /**
     * Keeps the requested color as the normal one but does not apply it while error text is shown
     * in red.
     */
    @Override
    public void setForeground(final Color color)
    {
        // Save a copy of the latest requested color and assume that it's the
        // 'normal' foreground color that we should use if we currently aren't
        // displaying an error message.
        fNormalForegroundColor = color;

        // If we aren't currently reporting an error (i.e. we aren't displaying
        // red error text in the view), use the requested color as our forground
        // color.
        if (!fCurrentlyDisplayingError) {
            super.setForeground(color);
        }
    }

    /**
     * Returns the normal color, not the red error color in use while an error is shown.
     */
    @Override
    public Color getForeground()
    {
        return fNormalForegroundColor;
    }

    // The inner class that catches and handles results from the server.
    // It sets the text of the display, which may be an error string, and the
    // matching foreground color.

    private class ValueCO
        implements CompletionObserver
    {
        /**
         * On success the flag must be cleared before setForeground, or the normal color would be
         * held back. On error the superclass setter applies red without changing the saved normal
         * color.
         */
        public void completed(final int evalID, final Object result)
        {
            final int status = Matlab.getExecutionStatus(evalID);
            if (status == 0) {
                fCurrentlyDisplayingError = false;
                setForeground(fNormalForegroundColor);
            }
            else {
                fCurrentlyDisplayingError = true;
                UnsupportedClassTextArea.super.setForeground(Color.red);
            }

            // Value is a String, unless it came from an eval error
            final String value;
            if (result instanceof String) {
                // Matched by prefix, so any result starting with the placeholder counts as
                // nonexistent.
                if ( ((String) result).startsWith(DOESNOTEXISTPLACEHOLDER)) {
                    value = ArrayUtils.getResource("status.Nonexistent.Named", //$NON-NLS-1$
                                                        fVar);
                }
                else {
                    value = (String) result;
                }
            }
            else {
                value = ArrayUtils.getResource("error.unexpected"); //$NON-NLS-1$
            }

            setText(value);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // ACTION SUPPORT
    /////////////////////////////////////////////////////////////////////////////////////////////

    // The action associated with copying elements from the editor.

    /////////////////////////////////////////////////////////////////////////////////////////////
    // CopyAction and support
    private class CopyAction
        extends AbstractCopyAction
            implements CaretListener
    {
        /**
         * Enabled only while there is a selection; the state follows the caret.
         */
        CopyAction()
        {
            addCaretListener(this);
            updateEnabledState();
        }

        /**
         * {@inheritDoc}
         */
        public void caretUpdate(final CaretEvent e)
        {
            updateEnabledState();
        }


        private void updateEnabledState()
        {
            setEnabled(getSelectedText() != null);
        }

        /**
         * {@inheritDoc}
         * Copies the selected text into the system clipboard(s).
         */
        @Override
        public void actionPerformed(final ActionEvent e)
        {
            String selectedText = getSelectedText();
            // On X Windows the text also goes to the primary selection so middle-click pasting
            // works.
            if (PlatformInfo.isXWindows()) {
                MJClipboard.getMJClipboard().setXSelectionContents(selectedText);
            }
            MJClipboard.getMJClipboard().setContents(selectedText, null);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // Cut, Copy, Paste, and SelectAll
    /////////////////////////////////////////////////////////////////////////////////////////////
    public Action getCutAction()
    {
        // Non-editable. Nothing to place on clipboard.
        return null;
    }

    /**
     * Gets the copy action for acting on the contents of the array editor.
     * @return the copy action
     */
    public Action getCopyAction()
    {
        return fCopyAction;
    }

    public Action getPasteAction()
    {
        // Non-editable. Nowhere to put the contents.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public Action getSelectAllAction()
    {
        return fSelectAllAction;
    }

    /**
     * The action's Name key links the keystroke to the action; two actions with the same name
     * would overwrite each other.
     */
    private void registerWithInputMap(final MJAbstractAction action)
    {
        getInputMap().put(action.getAccelerator(), action.getValue("Name")); //$NON-NLS-1$
        getActionMap().put(action.getValue("Name"), action); //$NON-NLS-1$
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////
    // Save actions
    /////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Implement ISaveOpProvider.
     * {@inheritDoc}
     */
    public Action getSaveAction()
    {
        return fSaveAction;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // SaveAction and support
    private class SaveAction
        extends AbstractSaveAction
    {
        /**
         * Saves only this variable, under the name held in fVar.
         */
        SaveAction()
        {
            setButtonOnlyIcon(new ImageIcon(UnsupportedClassTextArea.class.getResource(
                WORKSPACE_RESDIR + "variable_save.png"))); //$NON-NLS-1$
            setEnabled(true);
        }

        /**
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         *
         */
        @Override
        public void actionPerformed(final ActionEvent e)
        {
            final String[] varList = new String[1];
            varList[0] = fVar;

            // The cast yields null when the view is not inside a Frame.
            WorkspaceCommands.saveVariables(varList, (Frame)
                 SwingUtilities.getAncestorOfClass(Frame.class,
                               UnsupportedClassTextArea.this));
        }

    }
    /////////////////////////////////////////////////////////////////////////////////////////////

    /////////////////////////////////////////////////////////////////////////////////////////////
    // SelectAllAction and support
    private class SelectAllAction
        extends MJAbstractAction
    {
        SelectAllAction()
        {
            super();
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, MENU_SHORTCUT_KEY_MASK));

            String titleName = getDesktopResource("menuitem.SelectAll"); //$NON-NLS-1$

            setName(titleName);
            setTip(titleName);
            setComponentName("SelectAll");  //$NON-NLS-1$
        }

        @Override
        public void actionPerformed(final ActionEvent e)
        {
            selectAll();
        }

    }

    // Invoked from SelectAllAction
    private static String getDesktopResource(final String resourceString)
    {
        String rval = null;

        // The bundle is loaded once and cached in a static field; getBundle throws rather than
        // returning null when it is missing.
        if (sBundle_Desktop == null) {
            sBundle_Desktop = ResourceBundle.getBundle(DESKTOP_RESOURCE);
        }

        if (sBundle_Desktop != null) {
            rval = sBundle_Desktop.getString(resourceString);
        }

        return rval;
    }
    /////////////////////////////////////////////////////////////////////////////////////////////

    /////////////////////////////////////////////////////////////////////////////////////////////
    // END ACTION SUPPORT
    /////////////////////////////////////////////////////////////////////////////////////////////

    /** Action to print only the selection in the view. */
    private class PrintSelectionAction
        extends AbstractPrintSelectionAction
            implements CaretListener
    {
        PrintSelectionAction()
        {
            addCaretListener(this);
            updateEnabledState();
        }

        /**
         * {@inheritDoc}
         */
        public void caretUpdate(final CaretEvent e)
        {
            updateEnabledState();
        }

        /**
         * Enables the action if some text is selected. Otherwise,
         * disables the action.
         */
        private void updateEnabledState()
        {
            setEnabled(getSelectedText() != null);
        }

        /**
         * {@inheritDoc}
         */
        public void actionPerformed(final ActionEvent e)
        {
            printSelection();
        }
    }

    protected void printVariable()
    {
        // Print the whole contents of the view
        ArrayPrinter.print(this,
                           ArrayUtils.getResource("printing.pageTitle", getVariableName())); //$NON-NLS-1$
    }

    protected void printSelection()
    {
        // Use only the selection for printing
        ArrayPrinter.printSelection(this,
                                    ArrayUtils.getResource("printing.pageTitle", getVariableName())); //$NON-NLS-1$
    }

    protected void pageSetup()
    {
        ArrayPrinter.pageSetup();
    }

    // Methods implementing IPrintingOpProvider
    /** Gets an action to print the view. */
    public Action getPrintAction()
    {
        // A new action is built on every call; nothing is cached.
        final Action action = new AbstractPrintAction()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                printVariable();
            }
        };
        action.setEnabled(true);
        return action;
    }

    /** Action to print only the selection in the view. */
    public Action getPrintSelectionAction()
    {
        // Each call adds another caret listener to the text area, and none is ever removed.
        return new PrintSelectionAction();
    }

    /** Action to set up the printed page. */
    public Action getPageSetupAction()
    {
        final Action action = new AbstractPageSetupAction()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                pageSetup();
            }
        };
        action.setEnabled(true);
        return action;
    }

}
