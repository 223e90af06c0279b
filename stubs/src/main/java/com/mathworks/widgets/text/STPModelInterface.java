// Stand-in for the platform's text widgets (com.mathworks.widgets.text): the document side of a syntax text pane.
package com.mathworks.widgets.text;

public interface STPModelInterface {
    javax.swing.text.Document getDocument();

    /** Offset of the end of a zero-based line, before its line break. */
    default int getLineEndNoEOL(int line) throws javax.swing.text.BadLocationException {
        javax.swing.text.Element root = getDocument().getDefaultRootElement();
        if (line < 0 || line >= root.getElementCount()) return getDocument().getLength();
        javax.swing.text.Element e = root.getElement(line);
        int end = e.getEndOffset() - 1;
        return Math.max(e.getStartOffset(), Math.min(end, getDocument().getLength()));
    }

    /** Text between two offsets. */
    default String getTextStartEnd(int start, int end) throws javax.swing.text.BadLocationException {
        return getDocument().getText(start, end - start);
    }
}
