// Stand-in for the platform's widget library (com.mathworks.widgets), written from its callers.
package com.mathworks.widgets;

public class SearchTextField {
    /** Hears searches: Enter in the field, clearing it, and each change of its text. */
    public interface Listener {
        default void search(String searchText) {}
        default void searchCleared() {}
        default void searchTextChanged(String searchText) {}
    }
    private final javax.swing.JTextField fField = new javax.swing.JTextField();
    private final java.util.List<java.lang.Object> fListeners = new java.util.ArrayList<>();
    public javax.swing.JComponent getComponent() { return fField; }
    public void addSearchTextFieldListener(java.lang.Object listener) { fListeners.add(listener); }
    public void enableFocusRelinquishing() {}
    public java.lang.String getSearchText() { return fField.getText(); }
    public void requestFocus() { fField.requestFocus(); }
    public void setSearchText(java.lang.String text) { fField.setText(text); }
    @SuppressWarnings({"unchecked", "rawtypes"})
    public ca.odell.glazedlists.swing.TextComponentMatcherEditor createTextComponentMatcherEditor(java.lang.Object filterator) { return new ca.odell.glazedlists.swing.TextComponentMatcherEditor(fField, (ca.odell.glazedlists.TextFilterator) filterator); }
    /**
     * This stub does nothing, while the platform's field is enabled or disabled.
     */
    public void setEnabled(boolean enabled) {  }
    public SearchTextField() {
        // Enter searches for the text; each change of the text is told, and an emptied field is a cleared search.
        fField.addActionListener(e -> { for (Object l : fListeners) if (l instanceof Listener) ((Listener) l).search(getSearchText()); });
        fField.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
            public void insertUpdate(javax.swing.event.DocumentEvent e) { changed(); }
            public void removeUpdate(javax.swing.event.DocumentEvent e) { changed(); }
            public void changedUpdate(javax.swing.event.DocumentEvent e) { }
        });
    }

    private void changed() {
        for (Object l : fListeners) {
            if (!(l instanceof Listener)) continue;
            if (getSearchText().isEmpty()) ((Listener) l).searchCleared();
            else ((Listener) l).searchTextChanged(getSearchText());
        }
    }
    public SearchTextField(java.lang.String prompt, com.mathworks.widgets.PopupMenuCustomizer customizer) { this(prompt); }
    /** A search-engine style filter (field:value terms) that follows the text of this field. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public ca.odell.glazedlists.swing.SearchEngineTextFieldMatcherEditor createSearchEngineTextMatcherEditor(ca.odell.glazedlists.TextFilterator filterator, java.util.Set fields) {
        ca.odell.glazedlists.swing.SearchEngineTextFieldMatcherEditor editor = new ca.odell.glazedlists.swing.SearchEngineTextFieldMatcherEditor(fField, filterator);
        editor.setFields(fields);
        return editor;
    }

    /** A search field whose empty text shows the prompt. */
    public SearchTextField(String prompt) {
        this();
        fField.putClientProperty("JTextField.placeholderText", prompt);
        fField.setToolTipText(prompt);
    }

    public void selectAllSearchText() {
        fField.selectAll();
    }

    /** A search field with the prompt, whose key events go first to the preprocessor, with the context menu. */
    public SearchTextField(String prompt, final KeyEventPreprocessor preprocessor, javax.swing.JPopupMenu contextMenu) {
        this(prompt);
        if (preprocessor != null) fField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent e) { preprocessor.processComponentKeyEvent(e, fField); }
        });
        if (contextMenu != null) fField.setComponentPopupMenu(contextMenu);
    }

    /** Selects the text from start to end in the field. */
    public void setSearchSelection(int start, int end) {
        fField.select(start, end);
    }
}
