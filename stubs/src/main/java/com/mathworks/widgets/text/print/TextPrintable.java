// Stand-in for the platform's text printing (com.mathworks.widgets.text.print), written from its callers.
package com.mathworks.widgets.text.print;

public class TextPrintable implements java.awt.print.Printable {

    private final java.util.List<String> fLines = new java.util.ArrayList<String>();

    /** Prints the document's text from offset begin to offset end, as many lines to a page as fit. */
    public TextPrintable(javax.swing.text.Document doc, int begin, int end, java.awt.Frame parent) {
        int from = Math.max(0, Math.min(begin, doc.getLength()));
        try {
            fLines.addAll(java.util.Arrays.asList(doc.getText(from, Math.min(end, doc.getLength()) - from).split("\n", -1)));
        } catch (javax.swing.text.BadLocationException e) {
            fLines.add("");
        }
    }

    public TextPrintable(javax.swing.text.Document doc, int begin, int end, java.awt.Frame parent, javax.print.DocPrintJob job) {
        this(doc, begin, end, parent);
    }

    public int print(java.awt.Graphics g, java.awt.print.PageFormat pf, int page) {
        g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10));
        java.awt.FontMetrics fm = g.getFontMetrics();
        int perPage = Math.max(1, (int) (pf.getImageableHeight() / fm.getHeight()));
        int first = page * perPage;
        if (first >= fLines.size() && !(page == 0 && fLines.isEmpty())) return NO_SUCH_PAGE;
        g.setColor(java.awt.Color.black);
        int y = (int) pf.getImageableY() + fm.getAscent();
        for (int i = first; i < Math.min(fLines.size(), first + perPage); i++, y += fm.getHeight())
            g.drawString(fLines.get(i), (int) pf.getImageableX(), y);
        return PAGE_EXISTS;
    }

    /** No cancellation dialog is shown by this stand-in. */
    public void closeCancellationDialog() {
    }
}
