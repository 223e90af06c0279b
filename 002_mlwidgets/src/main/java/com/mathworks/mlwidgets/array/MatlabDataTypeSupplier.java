/*
 * Wraps a MatlabVariableData for one variable to report its type code. cleanup unregisters that
 * object from ArrayLooper.
 */
package com.mathworks.mlwidgets.array;

class MatlabDataTypeSupplier
{
    private MatlabVariableData fMVD = null;     

    MatlabDataTypeSupplier(String pVarName) {
        fMVD = new MatlabVariableData(pVarName);
    }

    // Returns the datatype code of the variable.
    int getDataType() {
        return fMVD.getType();
    }
    
    void cleanup() {
        fMVD.cleanup();
    }
}
