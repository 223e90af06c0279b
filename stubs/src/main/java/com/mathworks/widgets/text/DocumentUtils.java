// Stand-in for the platform's text classes (com.mathworks.widgets.text), written from their callers.
package com.mathworks.widgets.text;

public class DocumentUtils {
    /** The zero-based line that holds offset (an Integer). */
    public static int getLineNumberFromPosition(org.netbeans.editor.BaseDocument document, java.lang.Object offset) {
        return document.getDefaultRootElement().getElementIndex(((Number) offset).intValue());
    }
    /** The spaces and tabs that begin the line holding offset. */
    public static java.lang.String getInitialWhitespaceOnLine(org.netbeans.editor.BaseDocument document, int offset) {
        String line = lineText(document, document.getDefaultRootElement().getElementIndex(offset));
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
    /** True when only spaces and tabs stand between the start of its line and offset. */
    public static boolean isWithinInitialWhitespace(org.netbeans.editor.BaseDocument document, int offset) {
        javax.swing.text.Element e = document.getDefaultRootElement().getElement(document.getDefaultRootElement().getElementIndex(offset));
        return offset - e.getStartOffset() <= getInitialWhitespaceOnLine(document, offset).length();
    }
    /** The offset of the first character after the leading spaces and tabs of zero-based line lineNumber. */
    public static int getLineStartAfterWhitespace(org.netbeans.editor.BaseDocument document, int lineNumber) throws javax.swing.text.BadLocationException {
        if (lineNumber < 0 || lineNumber >= document.getDefaultRootElement().getElementCount()) throw new javax.swing.text.BadLocationException("No line " + lineNumber, lineNumber);
        int start = document.getDefaultRootElement().getElement(lineNumber).getStartOffset();
        return start + getInitialWhitespaceOnLine(document, start).length();
    }
}
