// Stand-in for the platform's text widgets (com.mathworks.widgets.text): the view helper of a syntax text pane.
package com.mathworks.widgets.text;

public class MWEditorUI extends org.netbeans.editor.EditorUI {
    private final javax.swing.text.JTextComponent fComponent;
    private final javax.swing.JPanel fRightPanel = new javax.swing.JPanel(new java.awt.BorderLayout());
    private com.mathworks.widgets.editor.highlights.HighlighterManager fHighlighterManager;

    public MWEditorUI(javax.swing.text.JTextComponent component) { fComponent = component; }

    public javax.swing.text.JTextComponent getTextComponent() { return fComponent; }
    public javax.swing.JPanel getRightPanel() { return fRightPanel; }
    public void hideScrollPaneBorder() {
        java.awt.Container p = javax.swing.SwingUtilities.getAncestorOfClass(javax.swing.JScrollPane.class, fComponent);
        if (p instanceof javax.swing.JScrollPane) ((javax.swing.JScrollPane) p).setBorder(null);
    }
    public com.mathworks.widgets.editor.highlights.HighlighterManager getHighlighterManager() {
        if (fHighlighterManager == null) fHighlighterManager = new com.mathworks.widgets.editor.highlights.HighlighterManager();
        return fHighlighterManager;
    }
}
