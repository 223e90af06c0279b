package com.mathworks.mlwidgets.explorer.extensions.matlab;

/**
 * Used to represent a variable from the workspace when it has been transferred to the 
 * file browser panel.
 */
public final class Variable
{
    /**
     * Values are set once at construction and never change, so an instance can be shared freely;
     * none of the three is checked for null.
     */
    private final String fName;
    private final String fType;
    private final String fSimpleValue;
    
    /**
     * Should only be constructed internally to this package.
     */
    Variable(final String name, final String type, final String simpleValue)
    {
        fName = name;
        fType = type;
        fSimpleValue = simpleValue;
    }
    
    public String getName()
    {
        return fName;
    }
    
    public String getType()
    {
        return fType;
    }
    
    public String getSimpleValue()
    {
        return fSimpleValue;
    }
}
