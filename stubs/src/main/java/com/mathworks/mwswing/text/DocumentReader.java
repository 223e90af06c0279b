// Stand-in for the platform's text component helpers (com.mathworks.mwswing.text), written from its callers.
package com.mathworks.mwswing.text;

/** Reads a document's characters from a position onwards. */
public class DocumentReader extends java.io.Reader {
    private javax.swing.text.Document fDocument;
    private int fPosition;

    public void setDocument(javax.swing.text.Document doc) {
        fDocument = doc;
        fPosition = 0;
    }

    public void setPosition(int pos) {
        fPosition = pos;
    }

    public int getPosition() {
        return fPosition;
    }

    public int read(char[] buf, int off, int len) throws java.io.IOException {
        if (fDocument == null || fPosition < 0 || fPosition >= fDocument.getLength()) return -1;
        int n = Math.min(len, fDocument.getLength() - fPosition);
        try {
            fDocument.getText(fPosition, n).getChars(0, n, buf, off);
        } catch (javax.swing.text.BadLocationException e) {
            throw new java.io.IOException(e);
        }
        fPosition += n;
        return n;
    }

    public void close() {
        fDocument = null;
    }
}
