package com.mathworks.mlwidgets.array;

/**
 * Value whose editability can be queried and set.
 */
public interface EditableValue
{
    /**
     * true makes the value editable, false makes it read-only.
     */
    public void setEditable (boolean tf);
    public boolean isEditable();
}
