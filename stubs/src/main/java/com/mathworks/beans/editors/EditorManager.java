// Stand-in for the platform's bean editors (com.mathworks.beans.editors), written from their callers: the register of the platform's editors for property types.
package com.mathworks.beans.editors;

import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;

public final class EditorManager {
    private EditorManager() { }

    /** Registers the platform's editors: a check box for true/false properties. */
    public static void init() {
        PropertyEditorManager.registerEditor(boolean.class, BooleanEditor.class);
        PropertyEditorManager.registerEditor(Boolean.class, BooleanEditor.class);
    }

    /**
     * The editor that the property's descriptor names (PropertyDescriptor.setPropertyEditorClass),
     * made for the object, or null where it names none.
     */
    public static PropertyEditor getCustomEditor(Object object, PropertyDescriptor pd, PropertyEditor editor) {
        return pd == null ? null : pd.createPropertyEditor(object);
    }
}
