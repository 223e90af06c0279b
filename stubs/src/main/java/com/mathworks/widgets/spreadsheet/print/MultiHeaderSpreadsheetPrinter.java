// Stand-in for the platform's spreadsheet table widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet.print;

import java.awt.print.PrinterException;
import java.text.MessageFormat;
import javax.swing.JTable;

/** Prints a table (all of it or its selection) with a title and a subtitle, through Swing's table printing. */
public class MultiHeaderSpreadsheetPrinter {

    private MultiHeaderSpreadsheetPrinter() {
    }

    public static boolean print(JTable table, String title, String subTitle, JTable headerSource) {
        return doPrint(table, title, subTitle);
    }

    public static boolean printSelection(JTable table, String title, String subTitle) {
        return doPrint(table, title, subTitle);
    }

    private static boolean doPrint(JTable table, String title, String subTitle) {
        try {
            String header = subTitle == null || subTitle.isEmpty() ? title : title + " - " + subTitle;
            return table.print(JTable.PrintMode.FIT_WIDTH, new MessageFormat(header.replace("'", "''")), null);
        } catch (PrinterException | java.awt.HeadlessException e) {
            return false;
        }
    }
}
