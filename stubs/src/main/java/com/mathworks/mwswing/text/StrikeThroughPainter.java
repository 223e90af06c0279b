// Stand-in for the platform's text component helpers (com.mathworks.mwswing.text), written from its callers.
package com.mathworks.mwswing.text;

public class StrikeThroughPainter implements javax.swing.text.Highlighter.HighlightPainter {

    private final java.awt.Color fColor;

    public StrikeThroughPainter(java.awt.Color color) {
        fColor = color;
    }

    public void paint(java.awt.Graphics g, int p0, int p1, java.awt.Shape bounds, javax.swing.text.JTextComponent c) {
        try {
            java.awt.Rectangle a = c.modelToView(p0), b = c.modelToView(p1);
            if (a == null || b == null) return;
            g.setColor(fColor);
            int y = a.y + a.height / 2;
            g.drawLine(a.x, y, a.y == b.y ? b.x : c.getWidth(), y);
        } catch (javax.swing.text.BadLocationException e) {
            // nothing to paint
        }
    }
}
