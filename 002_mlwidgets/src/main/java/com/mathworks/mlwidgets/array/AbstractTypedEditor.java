package com.mathworks.mlwidgets.array;

import javax.swing.JComponent;

/**
 * <b>Abstract</b> Extends a type viewer to provide an implementation of an editable object.
 */
public abstract class AbstractTypedEditor extends AbstractTypedViewer implements EditableValue {
    
    private EditableValue fEditableValue;
    
   /**
    * Constructs the typed viewer by wrapping the component in the
    * view.  The objects that are passed to this must implement
    * EditableValue.
    *
    * @param comp the component this viewer encloses.
    */
    protected AbstractTypedEditor(final JComponent comp) {
        super(comp);
        // Checked after super(), so fComponent is already set; the cast below cannot fail.
        if (!(comp instanceof EditableValue)) {
            throw new IllegalArgumentException("Component must implement EditableValue");
        }
        
        fEditableValue = (EditableValue) fComponent;
    }
    
    /**
     * Is the editor field editable?
     * @return {@code true} if editable; else {@code false}
     */
    public boolean isEditable() {
        // Forwards to the wrapped component; this object holds no editable state of its own.
        return fEditableValue.isEditable();
    }
    
    /**
     * Set whether the display is editable.
     * @param editable Specify whether the display is editable.
     */
    public void setEditable(final boolean editable) {
        fEditableValue.setEditable(editable);

    }
}
