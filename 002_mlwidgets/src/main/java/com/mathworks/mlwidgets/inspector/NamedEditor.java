/*
 * Pairs a name with a java.beans PropertyEditor and tracks whether it may be edited and whether
 * its values are mixed; editability is set by the constructor and can afterwards only be turned
 * off.
 */
package com.mathworks.mlwidgets.inspector;

import java.beans.PropertyEditor;

class NamedEditor {

    private String fName;
    private PropertyEditor fEditor;
    private boolean fEditable;
    /**
     * Starts false because the constructor leaves it unset; only setMixed changes it.
     */
    private boolean fMixed;

    NamedEditor(final String name, final PropertyEditor editor, final boolean editable) {
        fName = name;
        fEditor = editor;
        fEditable = editable;
    }

    String getName() {
        return fName;
    }

    PropertyEditor getEditor() {
        return fEditor;
    }

    /**
     * Marks this editor as not editable because its parent is read-only.
     */
    void setParentReadOnly() {
        fEditable = false;
    }

    boolean isEditable() {
        return fEditable;
    }

    void setMixed(final boolean value) {
        fMixed = value;
    }

    boolean isMixed() {
        return fMixed;
    }
}
