package com.mathworks.mlwidgets.workspace;

import com.mathworks.mlwidgets.util.MLJ2PrinterFactory;
import com.wildcrest.j2printerworks.J2Printer;
import com.wildcrest.j2printerworks.J2TablePrinter;
import com.wildcrest.j2printerworks.J2TextPrinter;

import java.awt.Cursor;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

class WorkspacePrinter
{
    private static J2Printer sPrinter;
    private static WorkspacePrinter sThis;

    private WorkspacePrinter()
    { // only allow initialization via getInstance();
    }

    // users of this class should only obtain it through this method
    static WorkspacePrinter getInstance()
    {
        // Builds the printer on first call; later calls reuse it.
        initializePrinter();
        return sThis;
    }

    private static void initializePrinter()
    {
        if (sPrinter == null)
        {
            // get printer
            J2Printer printer = (J2Printer) MLJ2PrinterFactory.getPrinter();

            // set space for margins
            double halfAnInch = .5;
            printer.setTopMargin(halfAnInch);
            printer.setBottomMargin(halfAnInch);
            printer.setLeftMargin(halfAnInch);
            printer.setRightMargin(halfAnInch);

            // Printing runs on the calling thread, so print() returns only after the job is sent
            // or cancelled.
            printer.setSeparatePrintThread(false);

            // turn off standard center header and footers
            printer.setCenterHeader(""); //  //$NON-NLS-1$
            printer.clearFooters();

            // set the print job name
            printer.setPrintJobName("MATLAB Workspace"); //$NON-NLS-1$

            // initialize the shared instance
            sPrinter = printer;
            sThis = new WorkspacePrinter();
        }
    }

    void print(WorkspaceTable table)
    {
        // prep the table for printing
        table.usePrintingRenderers();

        // create headers and footers
        Border border = BorderFactory.createEmptyBorder(2, 2, 2, 2);
        SimpleDateFormat software = new SimpleDateFormat("h:mm:ss a"); //$NON-NLS-1$
        // The |||...||| text is handed to the printer as part of the header label as given.
        JLabel left = new JLabel("<html>" + WorkspaceResources.getBundle().getString("printing.header.title") + "<br>|||MMM d, yyyy|||</html>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

        left.setBorder(border);
        JLabel right = new JLabel("<html>" +//$NON-NLS-1$
                WorkspaceResources.getBundle().getString("printing.header.page") + "<br>" +//$NON-NLS-1$ //$NON-NLS-2$
                software.format(new Date()) + "</html>", SwingConstants.RIGHT); //$NON-NLS-1$
        right.setBorder(border);
        sPrinter.setLeftHeader(left);
        sPrinter.setRightHeader(right);
        sPrinter.setHeaderFont(table.getFont());

        // add code to get a J2TablePrinter or a J2TextPrinter
        if (table.getRowCount() != 0)
        {
            // The result of this first construction is discarded; only jtp is used.
            new J2TablePrinter(table); // created once and discarded before the one that is used
            J2TablePrinter jtp = new J2TablePrinter(table);
            jtp.setHorizontalAlignment(-1);
            // Fits the table to one page wide, with no limit on page count.
            jtp.setMaximumPages(1, 0);
            sPrinter.setPageable(jtp);
        }
        else //empty workspace
        {
            JTextPane tp = new JTextPane();
            tp.setText(" "); //$NON-NLS-1$
            J2TextPrinter tpr = new J2TextPrinter(tp);
            sPrinter.setPageable(tpr);
        }

        // set the cursor
        Cursor prevCursor = table.getCursor();
        table.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // print it!
        sPrinter.addPropertyChangeListener(new PrinterPCL(prevCursor, table));
        // The PrinterPCL added just before restores the cursor once the print dialog answers.
        sPrinter.print();

        // put back the normal renderers
        table.useStandardRenderers();
    }

    // a listener that puts back the cursor when printing is done
    class PrinterPCL implements PropertyChangeListener
    {
        Cursor fCursor;

        WorkspaceTable fTable;

        PrinterPCL(Cursor cursor, WorkspaceTable table)
        {
            this.fCursor = cursor;
            this.fTable = table;
        }

        public void propertyChange(PropertyChangeEvent evt)
        {
            // Only the print dialog response ends the wait; the listener then removes itself so
            // the next print() doesn't add to a stale one.
            if (evt.getPropertyName().equals("printDialogResponse")) //$NON-NLS-1$
            {
                sPrinter.removePropertyChangeListener(this);
                fTable.setCursor(fCursor);
            }
        }
    }

    protected void pageSetup()
    {
        initializePrinter();
        // The page setup dialog runs on its own thread, so this method returns at once.
        new Thread()
        {
            public void run()
            {
                sPrinter.showPageSetupDialog();
            }
        }.start();
    }
}
