// Stand-in for the platform's editor classes (com.mathworks.matlab.api.editor), written from their callers.
package com.mathworks.matlab.api.editor;

public interface EditorKitProvider {
    String getType();
    javax.swing.text.EditorKit getEditorKit(com.mathworks.matlab.api.datamodel.BackingStore<?> store);
    boolean isApplicable(com.mathworks.matlab.api.datamodel.BackingStore<?> store);
}
