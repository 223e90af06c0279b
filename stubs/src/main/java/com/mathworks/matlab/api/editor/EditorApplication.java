// Stand-in for the platform's editor classes (com.mathworks.matlab.api.editor), written from their callers.
package com.mathworks.matlab.api.editor;

public interface EditorApplication {
    default com.mathworks.matlab.api.editor.Editor newEditor(java.lang.String text) { return null; }
    default com.mathworks.matlab.api.editor.Editor openEditor(java.io.File file) { return null; }
    /** Opens the file, which exists, in an editor. */
    default com.mathworks.matlab.api.editor.Editor openEditorForExistingFile(java.io.File file) { return openEditor(file); }
    default com.mathworks.matlab.api.editor.Editor getActiveEditor() { return null; }
    default java.util.List<com.mathworks.matlab.api.editor.Editor> getOpenEditors() { return null; }
    /** The editor that holds the file (the application's own lookup by storage location). */
    default com.mathworks.matlab.api.editor.Editor findEditor(com.mathworks.widgets.datamodel.FileStorageLocation location) { return findEditor((com.mathworks.matlab.api.datamodel.StorageLocation) location); }
    /** The editor that holds the location; an application without editors has none. */
    default com.mathworks.matlab.api.editor.Editor findEditor(com.mathworks.matlab.api.datamodel.StorageLocation location) { return null; }
    /** The editor of the file (the application's own lookup by storage location). */
    default com.mathworks.matlab.api.editor.Editor getEditor(com.mathworks.widgets.datamodel.FileStorageLocation location) { return getEditor((com.mathworks.matlab.api.datamodel.StorageLocation) location); }
    /** The editor of the location; an application without editors has none. */
    default com.mathworks.matlab.api.editor.Editor getEditor(com.mathworks.matlab.api.datamodel.StorageLocation location) { return null; }
    /** Registers a listener for editors opened and closed; an application without editors tells it nothing. */
    default void addEditorApplicationListener(EditorApplicationListener listener) {  }
    /** True when an editor holds the file. */
    default boolean isEditorOpen(com.mathworks.widgets.datamodel.FileStorageLocation location) { return isEditorOpen((com.mathworks.matlab.api.datamodel.StorageLocation) location); }
    /** True when an editor holds the location. */
    default boolean isEditorOpen(com.mathworks.matlab.api.datamodel.StorageLocation location) { return findEditor(location) != null; }
    /** True when an editor holds the file with unsaved changes. */
    default boolean isEditorOpenAndDirty(com.mathworks.widgets.datamodel.FileStorageLocation location) {
        return isEditorOpenAndDirty((com.mathworks.matlab.api.datamodel.StorageLocation) location);
    }
    /** True when an editor holds the location with unsaved changes. */
    default boolean isEditorOpenAndDirty(com.mathworks.matlab.api.datamodel.StorageLocation location) {
        com.mathworks.matlab.api.editor.Editor editor = findEditor(location);
        return editor != null && editor.isDirty();
    }
}
