package com.mathworks.mlwidgets.array;

import com.mathworks.mlservices.WorkspaceVariable;

/**
 * Table model for timetables, where the time column is not a variable in the underlying data.
 */
public class TimeTableTableModel extends TableObjectTableModel {

    public TimeTableTableModel(final WorkspaceVariable var, VarEditorDataProxy dataProxy) {
        super(var, dataProxy);
    }

    @Override
    void move(int fromVar, int toVar) {
        // Time Table has fixed Time column
        int source = fromVar - 1;
        int dest = toVar - 1;
        // A move onto the time column, where dest is -1, is ignored, so the time column stays
        // first.
        if(dest >= 0) {
            super.move(source, dest);
        }
    }

    @Override
    public void setVariableUnits(String units, int row) {
        // The row is passed through as given, without the one-column time offset.
        fDataProxy.setMetadata(getVariable(), row, "VariableUnits", units, fUndoManager);
    }

    @Override
    public void setVariableDescription(String description, int row) {
        fDataProxy.setMetadata(getVariable(), row, "VariableDescriptions", description, fUndoManager);
    }

    @Override
    protected void toCategorical(final String type, final int col) {

        // Time Table does not have Time as a variable, so need to subtract 1 for idx into MATLAB
        evalMatlabString(toCategoricalCommandString(type, col - 1), true, false);
    }

}
