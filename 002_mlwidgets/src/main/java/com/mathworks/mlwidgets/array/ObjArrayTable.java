/*
 * Table view over an object-array model whose copy action places an indexing expression for the
 * current selection on the clipboard. The copy action is created on first request, enabled from
 * the start, and on each trigger asks getVariableIdentifier for an identifier. That identifier
 * uses the same selection string as both its expression and its name. The string combines the
 * variable name with one-based row and column indices or ranges.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.widgets.action.AbstractCopyAction;
import com.mathworks.widgets.datatransfer.VariableIdentifier;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class ObjArrayTable
    extends AbstractMatlabObjectTable
{
    private CopyAction fArrayCopyAction;

    public ObjArrayTable(final MatlabObjArrayTableModel model)
    {
        super(model);

        setName("ObjArrayTable"); //$NON-NLS-1$
    }

    public void setEditable(final boolean editable)
    {
        // Ignored.
    }

    public boolean isEditable()
    {
        return true;
    }

    public Action getCopyAction()
    {
        // Created lazily on first request, so every later call returns the same action instance.
        if (fArrayCopyAction == null) {
            fArrayCopyAction = new CopyAction();
        }
        return fArrayCopyAction;
    }

    private class CopyAction
        extends AbstractCopyAction
    {
        CopyAction()
        {
            setEnabled(true);
        }

        @Override
        public void actionPerformed(final ActionEvent event)
        {
            // The identifier is rebuilt from the selection at the moment the action fires, not
            // when the action was created.
            populateClipboardFromIdentifier(getVariableIdentifier());
        }
    }


    public VariableIdentifier getVariableIdentifier()
    {
        String selectionNameString = getSelectionNameString();
        return new VariableIdentifier(selectionNameString, selectionNameString);
    }

    /**
     * Returns null when either the selected rows or the selected columns are empty after being
     * restricted to the valid region.
     */
    private String getSelectionNameString()
    {
        String result = null;
        int[] selectedRows =
            restrictRowColumnSpecToValidRegion(getSelectedRows(), 0);
        int[] selectedColumns =
            restrictRowColumnSpecToValidRegion(getSelectedColumns(), 1);
        if (selectedRows.length > 0 && selectedColumns.length > 0) {
            String columnString;
            if (selectedColumns.length == 1) {
                // Table indices are zero-based, while the expression uses one-based indexing,
                // hence the added 1.
                columnString = Integer.toString(selectedColumns[0] + 1);
            } else {
                // A range runs from the first to the last selected index; selected columns 1, 2, 3
                // become "2:4".
                columnString =
                    selectedColumns[0] + 1 +
                    ":" + //$NON-NLS-1$
                    (selectedColumns[selectedColumns.length-1] + 1);
            }
            String rowString;
            if (selectedRows.length == 1) {
                rowString = Integer.toString(selectedRows[0] + 1);
            } else {
                rowString =
                    selectedRows[0] + 1 +
                    ":" + //$NON-NLS-1$
                    (selectedRows[selectedRows.length-1] + 1);
            }
            // Selected row 0 and columns 1 to 3 on variable x yield "x(1, 2:4)".
            result =
                getVariableName() + '(' + rowString + ", " + columnString + ')'; //$NON-NLS-1$
        }
        return result;
    }
}
