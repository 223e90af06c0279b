// Stand-in for the platform's VariableHighlightingLayer (com.mathworks.widgets.text.mcode.variables), written from its callers.
package com.mathworks.widgets.text.mcode.variables;

public class VariableHighlightingLayer {
    private boolean fAlwaysHighlight;

    /** When set, the layer marks the variable under the caret whatever the automatic-highlighting preference says. */
    public void setAlwaysHighlight(boolean always) { fAlwaysHighlight = always; }

    /** Marks each use of the name under the caret in the pane's highlight colour setting (else the preference's). */
    public void paint(java.awt.Graphics g, javax.swing.text.JTextComponent c) {
        if (!fAlwaysHighlight) return;
        String text = c.getText().replace("\r\n", "\n");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[A-Za-z]\\w*").matcher(text);
        String name = null;
        while (name == null && m.find()) if (m.start() <= c.getCaretPosition() && c.getCaretPosition() <= m.end()) name = m.group();
        Object color = c.getClientProperty("Setting.Editor.VariableHighlighting.Color");
        g.setColor(color instanceof java.awt.Color ? (java.awt.Color) color : VariableHighlightPrefs.getPreferredHighlightColor());
        for (m.reset(); name != null && m.find(); ) {
            if (!m.group().equals(name)) continue;
            try {
                java.awt.Rectangle a = c.modelToView2D(m.start()).getBounds(), b = c.modelToView2D(m.end()).getBounds();
                g.fillRect(a.x, a.y, b.x - a.x, a.height);
            } catch (javax.swing.text.BadLocationException e) {
                return;
            }
        }
    }
}
