// Stand-in for the commercial print library (J2PrinterWorks), a plain stand-in written from its callers.
package com.wildcrest.j2printerworks;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/** Prints styled text through Swing's text printing. */
public class J2TextPrinter implements Printable {

    private final JTextPane fPane;

    public J2TextPrinter(JTextPane pane) {
        fPane = pane;
    }

    public static void appendStyledText(JTextPane pane, String text, SimpleAttributeSet attributes) {
        StyledDocument d = pane.getStyledDocument();
        try {
            d.insertString(d.getLength(), text, attributes);
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** style: "", "Bold", "Italic" or "BoldItalic". */
    public static SimpleAttributeSet makeSimpleAttributeSet(String font, String style, int size, int unused, Color color) {
        SimpleAttributeSet a = new SimpleAttributeSet();
        StyleConstants.setFontFamily(a, font);
        StyleConstants.setFontSize(a, size);
        StyleConstants.setBold(a, style.contains("Bold"));
        StyleConstants.setItalic(a, style.contains("Italic"));
        StyleConstants.setForeground(a, color);
        return a;
    }

    public int print(Graphics g, PageFormat pf, int page) throws PrinterException {
        return fPane.getPrintable(null, null).print(g, pf, page);
    }
}
