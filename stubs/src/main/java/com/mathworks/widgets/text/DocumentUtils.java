// Stand-in for the platform's text classes (com.mathworks.widgets.text), written from their callers.
package com.mathworks.widgets.text;

public class DocumentUtils {
    /** The zero-based line that holds the offset a1 (an Integer). */
    public static int getLineNumberFromPosition(org.netbeans.editor.BaseDocument a0, java.lang.Object a1) {
        return a0.getDefaultRootElement().getElementIndex(((Number) a1).intValue());
    }
    /** The spaces and tabs that begin the line holding offset a1. */
    public static java.lang.String getInitialWhitespaceOnLine(org.netbeans.editor.BaseDocument a0, int a1) {
        String line = lineText(a0, a0.getDefaultRootElement().getElementIndex(a1));
        int i = 0;
        while (i < line.length() && (line.charAt(i) == ' ' || line.charAt(i) == '\t')) i++;
        return line.substring(0, i);
    }

    private static String lineText(javax.swing.text.Document doc, int line) {
        javax.swing.text.Element e = doc.getDefaultRootElement().getElement(line);
        int end = Math.min(e.getEndOffset(), doc.getLength());
        try {
            return doc.getText(e.getStartOffset(), end - e.getStartOffset());
        } catch (javax.swing.text.BadLocationException x) {
            throw new IllegalStateException(x);
        }
    }
    /** True when only spaces and tabs stand between the start of its line and offset a1. */
    public static boolean isWithinInitialWhitespace(org.netbeans.editor.BaseDocument a0, int a1) {
        javax.swing.text.Element e = a0.getDefaultRootElement().getElement(a0.getDefaultRootElement().getElementIndex(a1));
        return a1 - e.getStartOffset() <= getInitialWhitespaceOnLine(a0, a1).length();
    }
    /** The offset of the first character after the leading spaces and tabs of zero-based line a1. */
    public static int getLineStartAfterWhitespace(org.netbeans.editor.BaseDocument a0, int a1) throws javax.swing.text.BadLocationException {
        if (a1 < 0 || a1 >= a0.getDefaultRootElement().getElementCount()) throw new javax.swing.text.BadLocationException("No line " + a1, a1);
        int start = a0.getDefaultRootElement().getElement(a1).getStartOffset();
        return start + getInitialWhitespaceOnLine(a0, start).length();
    }
}
