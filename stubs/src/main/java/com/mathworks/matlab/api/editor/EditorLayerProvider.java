// Stand-in for the platform's editor classes (com.mathworks.matlab.api.editor), written from their callers.
package com.mathworks.matlab.api.editor;

public interface EditorLayerProvider {
    default boolean requiresEditor() { return false; }
    default java.lang.Object createEditorLayer() { return null; }
}
