// Stand-in for the platform's text printing (com.mathworks.widgets.text.print), written from its callers.
package com.mathworks.widgets.text.print;

public class MultiHeaderTextPrinter {

    /** Prints the text in the font, under the two headers (page headers of the printout), after the print dialog. */
    public static void printSyntaxText(String text, javax.swing.JComponent parent, java.awt.Font font, String title, String header) {
        if (java.awt.GraphicsEnvironment.isHeadless()) return;
        javax.swing.text.PlainDocument doc = new javax.swing.text.PlainDocument();
        try {
            doc.insertString(0, (header == null ? "" : header + "\n\n") + text, null);
        } catch (javax.swing.text.BadLocationException e) {
            return;
        }
        java.awt.print.PrinterJob job = java.awt.print.PrinterJob.getPrinterJob();
        job.setJobName(title == null ? "" : title);
        job.setPrintable(new TextPrintable(doc, 0, -1, null));
        if (job.printDialog()) {
            try {
                job.print();
            } catch (java.awt.print.PrinterException e) {
                PrintUtils.showPrintError(e, parent);
            }
        }
    }

    /** Prints a text component's text under the two headers, after the print dialog. */
    public static void printPlainText(javax.swing.text.JTextComponent text, java.awt.Font font, String title, String header) {
        printSyntaxText(text.getText(), text, font, title, header);
    }

    public static void printPlainTextSelection(javax.swing.text.JTextComponent text, java.awt.Font font, String title, String header) {
        String s = text.getSelectedText();
        printSyntaxText(s == null ? "" : s, text, font, title, header);
    }
}
