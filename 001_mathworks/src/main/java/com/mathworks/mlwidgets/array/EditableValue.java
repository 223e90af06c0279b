/*
 * Lets a component's editability be set and read, and any edit be stopped.
 */
package com.mathworks.mlwidgets.array;

public interface EditableValue
{
    public void setEditable(boolean pIsEditable);
    public boolean isEditable();	
    public void stopEditing();    
}
