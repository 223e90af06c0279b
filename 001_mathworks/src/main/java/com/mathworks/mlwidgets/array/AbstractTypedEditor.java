/*
 * Wraps a Swing component that must also implement EditableValue and forwards the editable flag
 * and stop-editing requests to it.
 */
package com.mathworks.mlwidgets.array;

import javax.swing.JComponent;

public abstract class AbstractTypedEditor extends AbstractTypedViewer implements EditableValue
{
    private EditableValue fEditableValue;

    protected AbstractTypedEditor(JComponent component)
    {
        super(component);

        // The check runs after super(component), so a component of the wrong type is rejected only
        // once the viewer part is built.
        if (!(component instanceof EditableValue))
        {
            throw new IllegalArgumentException("Component must implement EditableValue");
        }

        fEditableValue = (EditableValue) fComponent;
    }

    public boolean isEditable()
    {
        return fEditableValue.isEditable();
    }

    public void setEditable(boolean b)
    {
        fEditableValue.setEditable(b);
    }

    public void stopEditing()
    {
        fEditableValue.stopEditing();
    }
}
