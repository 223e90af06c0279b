package com.mathworks.mlwidgets.importtool;

/**
 * The VariableInfoTabOwner interface describes an object that owns a VariableInfoTab
 */
public interface VariableInfoTabOwner
{
    /**
     * Set focus on the import grid
     */
    void setFocus();

    /**
     * Set the variable name for a given position
     * @param varname String variable name
     * @param columnPosition int position
     */
    void setVariableName(String varname, int columnPosition);

    /**
     * Return if the string name exists in MATLAB
     * @param varname String variable name
     * @return True if name is used in MATLAB, false otherwise
     */
    boolean externalVariableExistsInMatlab(String varname);

}
