// Stand-in for the commercial print library (J2PrinterWorks), a plain stand-in written from its callers.
package com.wildcrest.j2printerworks;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import javax.swing.JTable;

/** Prints a table (fitted to the page width) through Swing's table printing. */
public class J2TablePrinter implements Printable {

    private final JTable fTable;
    private Rectangle fArea;

    public J2TablePrinter(JTable table) {
        fTable = table;
    }

    public void setHorizontalAlignment(int alignment) { }

    public void setPrintArea(Rectangle area) { fArea = area; }

    public void setMaximumPages(int across, int down) { }

    public int print(Graphics g, PageFormat pf, int page) throws PrinterException {
        return fTable.getPrintable(JTable.PrintMode.FIT_WIDTH, null, null).print(g, pf, page);
    }
}
