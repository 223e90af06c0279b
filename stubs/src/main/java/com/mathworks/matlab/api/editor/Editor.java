// Stand-in for the platform's editor classes (com.mathworks.matlab.api.editor), written from its callers.
package com.mathworks.matlab.api.editor;

public interface Editor {
    /** Moves to the function (each editor of the program has its own way; an editor without functions stays). */
    default void goToFunction(String function, String commentLine) {  }
    default com.mathworks.matlab.api.datamodel.StorageLocation getStorageLocation() { return null; }
    default boolean negotiateSave() { return false; }
    default void addEventListener(com.mathworks.matlab.api.editor.EditorEventListener listener) {  }
    default void removeEventListener(com.mathworks.matlab.api.editor.EditorEventListener listener) {  }
    default boolean isDirty() { return false; }
    default boolean isBuffer() { return false; }
    default void putProperty(java.lang.String key, java.lang.Object value) {  }
    default boolean isMCode() { return false; }
    default void refreshMenus() {  }
    default java.lang.Object getLanguage() { return null; }
    default java.awt.Component getComponent() { return null; }
    default java.lang.Object getProperty(java.lang.Object key) { return null; }
    default void goToLine(int lineNumber, boolean highlightLine) {  }
    default void goToLine(int lineNumber, int columnNumber) {  }
    default java.lang.String getShortName() { return null; }
    default java.lang.String getLongName() { return null; }
    default boolean isOpen() { return false; }
    default java.lang.String getSelection() { return null; }
    default javax.swing.text.Document getDocument() { return null; }
    default int getCaretPosition() { return 0; }
    default void setStatusText(java.lang.String text) {  }
    default void bringToFront() {  }
    default int lineAndColumnToPosition(int lineNumber, int columnNumber) { return 0; }
    default boolean lockIfOpen() { return false; }
    default void unlock() {  }
    default void closeNoPrompt() {  }
    default javax.swing.text.JTextComponent getTextComponent() { return null; }
    default com.mathworks.matlab.api.debug.BreakpointMargin getBreakpointMargin() { return null; }
    default int getLineNumber() { return 0; }
    default void appendText(java.lang.String text) {  }
    /** The length of the editor's text. */
    default int getLength() {
        javax.swing.text.JTextComponent component = getTextComponent();
        return component == null ? 0 : component.getDocument().getLength();
    }

    /** The editor's text. */
    default java.lang.String getText() {
        javax.swing.text.JTextComponent component = getTextComponent();
        return component == null ? "" : component.getText();
    }
    default java.lang.String getTextWithSystemLineEndings() { return null; }
    default void fireEditorEvent(com.mathworks.matlab.api.editor.EditorEvent event) {  }
    default void setCaretPosition(int position) {  }
    java.lang.String getUniqueKey();
    void insertAndFormatTextAtCaret(java.lang.String text);
    /** Reads the file again from disk; an editor without a file has nothing to read. */
    default void reload() {  }
}
