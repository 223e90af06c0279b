package com.mathworks.mlwidgets.explorer;

/**
 * Instances of this class represent a MATLAB workspace variable
 */
public final class Variable {

    /**
     * Fields are final and the class is final, so instances cannot change after construction.
     */
    private final String fName;
    private final String fType;
    private final String fSimpleValue;

    /**
     * Creates a variable
     * @param name variable name
     * @param type variable type
     * @param simpleValue string representation of the variable value
     */
    Variable(String name, String type, String simpleValue) {
        fName = name;
        fType = type;
        fSimpleValue = simpleValue;
    }

    /**
     * Retrieves the variable name property
     * @return variable name
     */
    public String getName() {
        return fName;
    }

    /**
     * Retrieves the type property
     * @return variable type
     */
    public String getType() {
        return fType;
    }
    
    /**
     * Retrieves the string representation of the variable value.
     * 
     * @return string representation of the variable value
     */
    public String getSimpleValue() {
        return fSimpleValue;
    }
}
