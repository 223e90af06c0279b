// Stand-in for the platform's text widgets (com.mathworks.widgets.text): the view helper of a syntax text pane.
package com.mathworks.widgets.text;

public class MWEditorUI extends org.netbeans.editor.EditorUI {
    private final javax.swing.text.JTextComponent fComponent;
    private final javax.swing.JPanel fRightPanel = new javax.swing.JPanel(new java.awt.BorderLayout());
    private com.mathworks.widgets.editor.highlights.HighlighterManager fHighlighterManager;

    public MWEditorUI(javax.swing.text.JTextComponent component) {
        fComponent = component;
        // The library's UI learns its text view only from installUI, which needs the library's
        // settings services; getComponent is final, so the view is set where it reads it from.
        try {
            java.lang.reflect.Field f = org.netbeans.editor.EditorUI.class.getDeclaredField("component");
            f.setAccessible(true);
            f.set(this, component);
        } catch (ReflectiveOperationException e) {
            // getComponent stays null
        }
    }

    public javax.swing.text.JTextComponent getTextComponent() { return fComponent; }
    /** The height of a line of the text view (its font's). */
    @Override public int getLineHeight() { return fComponent.getFontMetrics(fComponent.getFont()).getHeight(); }
    public javax.swing.JPanel getRightPanel() { return fRightPanel; }
    public void hideScrollPaneBorder() {
        java.awt.Container p = javax.swing.SwingUtilities.getAncestorOfClass(javax.swing.JScrollPane.class, fComponent);
        if (p instanceof javax.swing.JScrollPane) ((javax.swing.JScrollPane) p).setBorder(null);
    }
    public com.mathworks.widgets.editor.highlights.HighlighterManager getHighlighterManager() {
        if (fHighlighterManager == null) fHighlighterManager = new com.mathworks.widgets.editor.highlights.HighlighterManager();
        return fHighlighterManager;
    }

    /** Lets go of what the UI holds once its pane is gone; subclasses detach their own listeners after calling this. */
    public void cleanup() {
        fHighlighterManager = null;
    }

    private final java.util.Map<String, Object> fLayers = new java.util.HashMap<String, Object>();

    /** The named drawing layer of the pane; the variable highlighting layer is made on first use. */
    public Object getLayer(String name) {
        Object layer = fLayers.get(name);
        if (layer == null && "Variable Highlighting Layer".equals(name)) {
            layer = new com.mathworks.widgets.text.mcode.variables.VariableHighlightingLayer();
            fLayers.put(name, layer);
        }
        return layer;
    }
}
