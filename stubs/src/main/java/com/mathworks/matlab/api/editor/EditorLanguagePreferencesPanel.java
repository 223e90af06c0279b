// Stand-in for the platform's editor classes (com.mathworks.matlab.api.editor), written from their callers.
package com.mathworks.matlab.api.editor;

public class EditorLanguagePreferencesPanel extends javax.swing.JPanel {
    public com.mathworks.matlab.api.editor.EditorLanguage getLanguage() { return null; }
    public java.awt.Component createPanel() { return null; }
    public void commit() {  }
    public void cleanup() {  }
}
