// Stand-in for the platform's text component helpers (com.mathworks.mwswing.text), written from its callers.
package com.mathworks.mwswing.text;

/** Searches a document for characters. */
public class DocumentSearch {

    private javax.swing.text.Document fDocument;

    public DocumentSearch() {
    }

    public DocumentSearch(javax.swing.text.Document doc) {
        fDocument = doc;
    }

    public void setDocument(javax.swing.text.Document doc) {
        fDocument = doc;
    }

    /** The offset of the first of the characters in [start, end) (searching backwards when end is before start), or -1. */
    public int findAnyOf(char[] chars, int start, int end) {
        if (fDocument == null) return -1;
        try {
            int step = end >= start ? 1 : -1;
            for (int i = start; i != end; i += step) {
                if (i < 0 || i >= fDocument.getLength()) break;
                char c = fDocument.getText(i, 1).charAt(0);
                for (char x : chars) if (c == x) return i;
            }
        } catch (javax.swing.text.BadLocationException e) {
            // outside the document: not found
        }
        return -1;
    }
}
