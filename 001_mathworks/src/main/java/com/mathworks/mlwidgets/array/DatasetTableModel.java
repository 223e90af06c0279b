/*
 * Table model for dataset variables that writes units and description back as metadata through the
 * data proxy, converting the zero-based index to MATLAB's one-based one. It converts a variable to
 * categorical by evaluating a nominal() assignment.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mlservices.WorkspaceVariable;

public class DatasetTableModel extends TabularObjectTableModel {

    public DatasetTableModel(WorkspaceVariable variable, VarEditorDataProxy dataProxy) {
        super(variable, dataProxy);
    }
    
    @Override
    public void setVariableUnits(String units, int varIndex) {
        // Adds 1 to the index for MATLAB, so index 0 sets the "Units" entry of variable 1; the
        // undo manager is passed along with the write.
        fDataProxy.setMetadata(getVariable(), varIndex + 1, "Units", units, fUndoManager);
    }
    
    @Override
    public void setVariableDescription(String text, int varIndex) {
        fDataProxy.setMetadata(getVariable(), varIndex + 1, "VarDescription", text, fUndoManager);
    }
    
    @Override
    public String getPasteErrorString() {
        return ArrayUtils.getResource("dataset.PasteGeneralIncompatability");
    }
    
    /**
     * Builds an assignment that replaces the variable with its nominal form. With a dataset named
     * "ds" and index 2, both sides use ArrayUtils.getVarNameExpression(varName, 3).
     */
    private String toNominalCommandString(final String varName, final int index) {
        // MATLAB variable indices are 1-based
        final int nominalIndex = index+1;
        return getVariableName() + "." + ArrayUtils.getVarNameExpression(varName, nominalIndex)  + " = nominal(" 
                    + getVariableName() + "." + ArrayUtils.getVarNameExpression(varName, nominalIndex) + ");";
    }

    @Override
    protected void toCategorical(String name, int index) {
        // Evaluates the built command string in MATLAB.
        evalMatlabString(toNominalCommandString(name, index), true, false);
    }
}
