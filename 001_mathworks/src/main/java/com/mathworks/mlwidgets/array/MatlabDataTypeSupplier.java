/*
 * Wraps a MatlabVariableData created from the variable's name, forwarding type queries and cleanup
 * straight to it.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mlservices.WorkspaceVariable;

/**
 * Helper class to retrieve type information from MATLAB.
 */
class MatlabDataTypeSupplier {
    private MatlabVariableData fMVD = null;

    MatlabDataTypeSupplier(WorkspaceVariable iVariable) {
        fMVD = new MatlabVariableData(iVariable.getVariableName());
    }

    int getDataType() {
        return fMVD.getType();
    }

    void cleanup() {
        fMVD.cleanup();
    }
}
