// Stand-in for the platform's text classes (com.mathworks.widgets.text), written from their callers.
package com.mathworks.widgets.text;

public class AbstractEditorLanguagePanel extends com.mathworks.matlab.api.editor.EditorLanguagePreferencesPanel {
    public java.lang.Object setSyntaxHighlightingComponent(javax.swing.JComponent a0) { return null; }
    public java.lang.Object setAdditionalSections(java.util.Map a0) { return null; }
    public java.lang.Object setAdditionalSmartIndentingComponent(javax.swing.JComponent a0) { return null; }
    public com.mathworks.matlab.api.editor.EditorSyntaxHighlighting getSyntaxHighlighting() { return null; }
    public java.lang.String getSampleCode() { return null; }
    protected void build() {  }
    public com.mathworks.widgets.text.MWKit getModifiableKit() { return null; }
    public com.mathworks.matlab.api.editor.EditorLanguage getLanguage() { return null; }
    public void commit() {  }
}
