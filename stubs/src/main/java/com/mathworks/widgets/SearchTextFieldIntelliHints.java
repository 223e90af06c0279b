// Stand-in for the platform's widget library (com.mathworks.widgets), written from its callers.
package com.mathworks.widgets;

public class SearchTextFieldIntelliHints {

    private final SearchTextField fField;
    private final java.util.LinkedHashSet<String> fHints = new java.util.LinkedHashSet<String>();
    private javax.swing.JPopupMenu fPopup;

    /** Offers the texts searched before as hints under the field while the user types. */
    public SearchTextFieldIntelliHints(SearchTextField field) {
        fField = field;
        final javax.swing.JComponent c = field.getComponent();
        c.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent e) {
                showHints();
            }
        });
    }

    private void showHints() {
        hideHintsPopup();
        String text = fField.getSearchText();
        if (text == null || text.isEmpty() || !fField.getComponent().isShowing()) return;
        fPopup = new javax.swing.JPopupMenu();
        fPopup.setFocusable(false);
        for (final String h : fHints) {
            if (h.startsWith(text) && !h.equals(text)) {
                javax.swing.JMenuItem item = new javax.swing.JMenuItem(h);
                item.addActionListener(e -> fField.setSearchText(h));
                fPopup.add(item);
            }
        }
        if (fPopup.getComponentCount() > 0) fPopup.show(fField.getComponent(), 0, fField.getComponent().getHeight());
    }

    public void hideHintsPopup() {
        if (fPopup != null) fPopup.setVisible(false);
        fPopup = null;
    }

    /** The text now in the field becomes a hint for later searches. */
    public void addCurrentTextAsHint() {
        String text = fField.getSearchText();
        if (text != null && !text.trim().isEmpty()) fHints.add(text.trim());
    }
}
