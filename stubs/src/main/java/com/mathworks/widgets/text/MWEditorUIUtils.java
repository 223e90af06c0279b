// Stand-in for the platform's text classes (com.mathworks.widgets.text), written from their callers.
package com.mathworks.widgets.text;

/** Lines of a text view and where they are drawn (the Object arguments are the view's editor UI or its text component). */
public class MWEditorUIUtils {
    /** A view over the text whose children are its lines (a plain text view draws all lines as one). */
    public static javax.swing.text.View getRootView(javax.swing.text.JTextComponent component) {
        return new Lines(component.getDocument().getDefaultRootElement());
    }

    /** The views of an element's children: a line of the text for each. */
    private static final class Lines extends javax.swing.text.View {
        Lines(javax.swing.text.Element e) { super(e); }
        @Override public int getViewCount() { return getElement().getElementCount(); }
        @Override public javax.swing.text.View getView(int n) { return n < getViewCount() ? new Lines(getElement().getElement(n)) : null; }
        @Override public float getPreferredSpan(int axis) { return 0; }
        @Override public void paint(java.awt.Graphics g, java.awt.Shape allocation) { }
        @Override public java.awt.Shape modelToView(int pos, java.awt.Shape a, javax.swing.text.Position.Bias b) { return a; }
        @Override public int viewToModel(float x, float y, java.awt.Shape a, javax.swing.text.Position.Bias[] bias) { return getStartOffset(); }
    }

    private static javax.swing.text.JTextComponent text(Object editorUI) {
        if (editorUI instanceof javax.swing.text.JTextComponent) return (javax.swing.text.JTextComponent) editorUI;
        return ((org.netbeans.editor.EditorUI) editorUI).getComponent();
    }

    private static javax.swing.text.Element lineAt(java.awt.Point p, Object editorUI) {
        javax.swing.text.JTextComponent c = text(editorUI);
        javax.swing.text.Element root = c.getDocument().getDefaultRootElement();
        return root.getElement(root.getElementIndex(Math.max(0, c.viewToModel2D(p))));
    }

    public static int getRowStartFromPoint(java.awt.Point point, java.lang.Object editorUI) { return lineAt(point, editorUI).getStartOffset(); }
    public static int getRowEndWithEOLFromPoint(java.awt.Point point, java.lang.Object editorUI) { return lineAt(point, editorUI).getEndOffset(); }

    /** The top of the line (zero-based) in the text view. */
    public static int convertLineNbrToY(int lineNumber, java.lang.Object editorUI) throws javax.swing.text.BadLocationException {
        javax.swing.text.JTextComponent c = text(editorUI);
        java.awt.geom.Rectangle2D r = c.modelToView2D(c.getDocument().getDefaultRootElement().getElement(lineNumber).getStartOffset());
        return r == null ? -1 : (int) r.getY();
    }

    /** The line drawn at y. */
    public static int getViewIndexFromY(int y, java.lang.Object editorUI) {
        javax.swing.text.JTextComponent c = text(editorUI);
        return c.getDocument().getDefaultRootElement().getElementIndex(Math.max(0, c.viewToModel2D(new java.awt.Point(0, y))));
    }
}
