// Stand-in for the platform's text component helpers (com.mathworks.mwswing.text), written from its callers.
package com.mathworks.mwswing.text;

public class VerticalLinePainter implements javax.swing.text.Highlighter.HighlightPainter {

    /** Paints a vertical line at the start of the highlight (an insertion mark). */
    public void paint(java.awt.Graphics g, int p0, int p1, java.awt.Shape bounds, javax.swing.text.JTextComponent c) {
        try {
            java.awt.Rectangle r = c.modelToView(p0);
            if (r == null) return;
            g.setColor(c.getCaretColor());
            g.fillRect(r.x, r.y, 2, r.height);
        } catch (javax.swing.text.BadLocationException e) {
            // nothing to paint
        }
    }
}
