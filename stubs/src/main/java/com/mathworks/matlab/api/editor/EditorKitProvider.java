// Stand-in for the platform's editor classes (com.mathworks.matlab.api.editor), written from their callers.
package com.mathworks.matlab.api.editor;

public interface EditorKitProvider {
    default java.lang.Object getType() { return null; }
    default java.lang.Object getEditorKit(com.mathworks.matlab.api.datamodel.BackingStore a0) { return null; }
    default boolean isApplicable(com.mathworks.matlab.api.datamodel.BackingStore a0) { return false; }
}
