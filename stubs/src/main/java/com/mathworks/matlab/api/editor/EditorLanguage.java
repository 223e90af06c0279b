// Stand-in for the platform's editor API (com.mathworks.matlab.api.editor): a language that the editor knows.
package com.mathworks.matlab.api.editor;

public interface EditorLanguage {
    String getName();
    String getInternalName();
    String getDescription();
    String getMimeType();
    javax.swing.text.EditorKit createDefaultKit();
}
