/*
 * Table model for datetime or duration variables, where the caller chooses the column class and
 * the resource prefix for paste errors. Units are never stored. A transpose is followed by a
 * client refresh queued for when MATLAB is idle.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.WorkspaceVariable;

public class DatetimeDurationTableModel extends TabularObjectTableModel {

    private Class<?> fClassType;
    private String fPasteErrorTag;

    public DatetimeDurationTableModel(WorkspaceVariable variable, VarEditorDataProxy dataProxy, Class<?> classType, String pasteErrorStringTag) {
        super(variable, dataProxy);
        fClassType = classType;
        fPasteErrorTag = pasteErrorStringTag;
    }

    /**
     * Every column reports the same class given at construction, so JTable chooses one default
     * renderer and editor for all cells.
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return fClassType;
    }
    
    /**
     * Empty body: units edits for these variables are ignored.
     */
    @Override
    public void setVariableUnits(String units, int varIndex) {
    }

    @Override
    public String getPasteErrorString() {
        // Builds the resource key from the tag. A tag of "datetime" gives the key
        // "datetime.PasteGeneralIncompatability".
        return ArrayUtils.getResource(fPasteErrorTag + ".PasteGeneralIncompatability");
    }

    @Override
    public void transpose() {
        super.transpose();
        // The refresh is queued only when MATLAB is available, and it runs after MATLAB goes idle,
        // not during the transpose call.
        if (Matlab.isMatlabAvailable()) {
            Matlab.whenMatlabIdle(new Runnable() {
                @Override
                public void run() {
                    // Any exception from the refresh is discarded, so it never leaves the idle
                    // callback.
                    try {
                        ValueUpdateRegistry.refreshClients();
                    } catch (Exception e) {
                    }
                }
            });
        }
    }
}
