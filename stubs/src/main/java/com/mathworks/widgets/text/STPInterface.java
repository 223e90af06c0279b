// Stand-in for the platform's text widgets (com.mathworks.widgets.text): what a syntax text pane (or a view of several) offers.
package com.mathworks.widgets.text;

import com.mathworks.widgets.SyntaxTextPane;

public interface STPInterface extends STPBaseInterface {
    /** The pane that the calls below act on: the pane itself, or the active pane of a view. */
    default SyntaxTextPane stp() { return (SyntaxTextPane) getActiveTextComponent(); }

    default javax.swing.text.Document getDocument() { return stp().getDocument(); }
    default String getText() { return stp().getText(); }
    default int getLength() { return stp().getLength(); }
    default void select(int start, int end) { stp().select(start, end); }
    default void replaceSelection(String text) { stp().replaceSelection(text); }
    default void replace(int start, int end, String text) throws javax.swing.text.BadLocationException { stp().replace(start, end, text); }
    default void insert(int pos, String text) throws javax.swing.text.BadLocationException { stp().insert(pos, text); }
    default void delete(int start, int end) throws javax.swing.text.BadLocationException { stp().delete(start, end); }
    default String getContentType() { return stp().getContentType(); }
    default String getFilename() { return stp().getFilename(); }
    default void setFilename(Object filename) { stp().setFilename(filename); }
    default void setUndoCleanMarker() { stp().setUndoCleanMarker(); }
    default void setUndoDirtyMarker() { stp().setUndoDirtyMarker(); }
    default boolean isDirty() { return stp().isDirty(); }
    default SyntaxTextPane.CountingUndoManager getUndoManager() { return stp().getUndoManager(); }
    default Object setClientStatusBar(Object statusBar) { return stp().setClientStatusBar(statusBar); }
    default void addCaretListener(javax.swing.event.CaretListener l) { stp().addCaretListener(l); }
    default void removeCaretListener(javax.swing.event.CaretListener l) { stp().removeCaretListener(l); }
    default int getCaretPosition() { return stp().getCaretPosition(); }
    default void setCaretPosition(int pos) { stp().setCaretPosition(pos); }
    default int getSelectionDot() { return stp().getSelectionDot(); }
    default int getSelectionMark() { return stp().getSelectionMark(); }
    default int getSelectionStart() { return stp().getSelectionStart(); }
    default int getSelectionEnd() { return stp().getSelectionEnd(); }
    default void setSelectionStart(int pos) { stp().setSelectionStart(pos); }
    default void setSelectionEnd(int pos) { stp().setSelectionEnd(pos); }
    default String getSelectedText() { return stp().getSelectedText(); }
    default boolean isSelectionEmpty() { return stp().isSelectionEmpty(); }
    default void setEditable(boolean editable) { stp().setEditable(editable); }
    default boolean isEditable() { return stp().isEditable(); }
    default javax.swing.ActionMap getActionMap() { return stp().getActionMap(); }
    default javax.swing.InputMap getInputMap() { return stp().getInputMap(); }
    default javax.swing.InputMap getInputMap(int condition) { return stp().getInputMap(condition); }
    default void setInputMap(int condition, javax.swing.InputMap map) { stp().setInputMap(condition, map); }
    default javax.swing.text.EditorKit getEditorKit() { return stp().getEditorKit(); }
    default javax.swing.text.Caret getCaret() { return stp().getCaret(); }
    default org.netbeans.editor.EditorUI getEditorUI() { return stp().getEditorUI(); }
    default void validateCodeFoldActions() { stp().validateCodeFoldActions(); }
    default void addMouseWheelListener(java.awt.event.MouseWheelListener l) { stp().addMouseWheelListener(l); }
    default void removeMouseWheelListener(java.awt.event.MouseWheelListener l) { stp().removeMouseWheelListener(l); }
    default int getNumLines() { return stp().getNumLines(); }
    default int getLineFromPos(int pos) throws javax.swing.text.BadLocationException { return stp().getLineFromPos(pos); }
    default int getLineStart(int line) throws javax.swing.text.BadLocationException { return stp().getLineStart(line); }
    default String getLineText(int line) throws javax.swing.text.BadLocationException { return stp().getLineText(line); }
    default String getLineTextNoEOL(int line) throws javax.swing.text.BadLocationException { return stp().getLineTextNoEOL(line); }
    default int getFirstNonWhitespace(int line) throws javax.swing.text.BadLocationException { return stp().getFirstNonWhitespace(line); }
    default char getCharAt(int pos) throws javax.swing.text.BadLocationException { return stp().getCharAt(pos); }
    default String getTerminator() { return stp().getTerminator(); }
    default int getTotalWidthInChars(int start, int end) throws javax.swing.text.BadLocationException { return stp().getTotalWidthInChars(start, end); }
    default void setHighlightedLines(int[] lines) { stp().setHighlightedLines(lines); }
    default void setBoldLines(int[] lines) { stp().setBoldLines(lines); }
    default void setDrawAboveLines(int[] lines) { stp().setDrawAboveLines(lines); }
    default com.mathworks.mwswing.MJAbstractAction getSmartIndentAction() { return stp().getSmartIndentAction(); }
    default void startBlockEdit() { stp().startBlockEdit(); }
    default void endBlockEdit() { stp().endBlockEdit(); }
    default int getLineHeight() { return stp().getLineHeight(); }
    default java.awt.Rectangle getExtentBounds() { return stp().getExtentBounds(); }
    default java.awt.Rectangle modelToView(int pos) throws javax.swing.text.BadLocationException {
        java.awt.geom.Rectangle2D r = stp().modelToView2D(pos);
        return r == null ? null : r.getBounds();
    }
    default void setCursorPercentFromTop(int percent) { stp().setCursorPercentFromTop(percent); }
    default void requestFocus() { stp().requestFocus(); }
    default void addViewHierarchyChangeListener(ViewHierarchyChangeListener l) { stp().addViewHierarchyChangeListener(l); }
    default void removeViewHierarchyChangeListener(ViewHierarchyChangeListener l) { stp().removeViewHierarchyChangeListener(l); }
    default int getMinLineFromDocEvent(javax.swing.event.DocumentEvent e) { return stp().getMinLineFromDocEvent(e); }
    default int getMaxLineFromDocEvent(javax.swing.event.DocumentEvent e) { return stp().getMaxLineFromDocEvent(e); }
    default boolean isComposing() { return stp().isComposing(); }
    default void selectAndCenterIfNotVisible(int start, int end) { stp().selectAndCenterIfNotVisible(start, end); }
    default String getUniqueKey() { return stp().getUniqueKey(); }
    default void addIncSearchObserver(java.util.Observer o) { stp().addIncSearchObserver(o); }
    default void removeIncSearchObserver(java.util.Observer o) { stp().removeIncSearchObserver(o); }
}
