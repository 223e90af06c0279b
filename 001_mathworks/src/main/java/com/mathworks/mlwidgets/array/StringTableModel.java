package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mlwidgets.array.data.StringArray;
import com.mathworks.widgets.recordlist.StringClassUtils;

import java.util.List;

public class StringTableModel extends TabularObjectTableModel {
    public StringTableModel(WorkspaceVariable variable, VarEditorDataProxy dataProxy) {
        super(variable, dataProxy);
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // We are going to present each column as a StringArray.
        return StringArray.class;
    }

    // Overriding set units: Strings are unitless.
    @Override
    public void setVariableUnits(String unitsName, int firstElem) {
    }

    @Override
    public String getPasteErrorString() {
        return ArrayUtils.getResource("string.PasteGeneralIncompatability");
    }

    @Override
    public void transpose() {
        super.transpose();
        // The clients are refreshed once MATLAB is idle, after the transpose has been applied, and
        // only if MATLAB is present.
        if (Matlab.isMatlabAvailable()) {
            Matlab.whenMatlabIdle(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A failed refresh is ignored so the transpose itself still succeeds.
                        ValueUpdateRegistry.refreshClients();
                    } catch (Exception ignored) {}
                }
            });
        }
    }
    /**
     * Return variable paste operation string.
     *
     * @param row_offset
     * @param col_offset
     * @param nrows
     * @param ncols
     * @param type
     * @param str
     * @param var_name
     * @param rows_list
     * @param cols_list
     * @return
     **/
    @Override
    protected String getEvalStringForPaste(int row_offset, int col_offset,
            int nrows, int ncols,
            PasteType type,
            String str, String var_name,
            List<int[]> rows_list,
            List<int[]> cols_list)
    {
        String rval = super.getEvalStringForPaste(row_offset, col_offset, nrows,
                ncols, type, str, var_name, rows_list, cols_list);
        // Routes the base paste through the string adapter; this depends on the base string
        // containing exactly " = variableEditor".
        rval = rval.replace(" = variableEditor", " = internal.matlab.array.StringArrayVariableEditorAdapter.variableEditor");
        return rval;
    }

    @Override
    public void setValueAt(Object aValue, int orignalrow, int orignalcolumn)
    {
        // Writes only real edits, so retyping an escaped form of the same text does not mark the
        // variable as modified.
        if (checkForTextChange(aValue, getValueAt(orignalrow, orignalcolumn))) {
            super.setValueAt(aValue, orignalrow, orignalcolumn);
        }
    }

    /**
     * This is a method used to check if the text typed in the cell has changed or not. With the escapes being
     * interpreted, the text in the cell remains the same even when additional backslashes are typed, which causes
     * the element change listener to fire and mark the document as modified. Need to undo this behavior.
     *
     * @param newValue The new value.
     * @param oldValue The old value.
     * @return boolean true if the value has changed
     */
    private static boolean checkForTextChange(Object newValue, Object oldValue)
    {
        boolean textChanged = true;
        String newStr;
        String oldStr;
        try {
            // Null on either side throws here and is treated as a change.
            newStr = newValue.toString();
            oldStr = oldValue.toString();
            //it is possible to get one of the values as null
            if (newStr.equals(oldStr)) {
                textChanged = false;
            } else {
                // Compares the new text with the old text's editor form, where escapes are shown
                // as typed, so entering exactly that form is not a change.
                String oldStrInterpreted = StringClassUtils.updateStringEscapesForEditor(oldStr);
                if (oldStrInterpreted.equals(newStr)) {
                    textChanged = false;
                }
            }
        } catch (Exception ex) {
            textChanged = true;
        }
        return textChanged;
    }

}
