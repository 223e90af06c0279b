// Stand-in for the commercial print library (J2PrinterWorks), a plain stand-in written from its callers.
package com.wildcrest.j2printerworks;

import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import javax.swing.JComponent;

/**
 * Prints one printable (a table or a text printer) through Java's printer job: asks with the
 * print dialog, then prints. Listeners hear "printDialogResponse" when the dialog is answered.
 * Headers and footers are kept but not drawn.
 */
public class J2Printer {

    private final PropertyChangeSupport fListeners = new PropertyChangeSupport(this);
    private final double[] fMargins = { 0.5, 0.5, 0.5, 0.5 };
    private String fJobName = "Print";
    private Printable fPageable;
    private PageFormat fPageFormat;
    private JComponent fLeftHeader, fRightHeader;
    private String fCenterHeader;
    private Font fHeaderFont;

    public J2Printer() {
    }

    /** The argument is the library's serial-number string; this stand-in keeps no record of it. */
    public J2Printer(String serialNumber) {
    }

    public void setTopMargin(double inches) { fMargins[0] = inches; }
    public void setBottomMargin(double inches) { fMargins[1] = inches; }
    public void setLeftMargin(double inches) { fMargins[2] = inches; }
    public void setRightMargin(double inches) { fMargins[3] = inches; }

    /** This stand-in always prints on the calling thread. */
    public void setSeparatePrintThread(boolean separate) { }

    public void setCenterHeader(String text) { fCenterHeader = text; }
    public void setLeftHeader(JComponent c) { fLeftHeader = c; }
    public void setRightHeader(JComponent c) { fRightHeader = c; }
    public void setHeaderFont(Font f) { fHeaderFont = f; }
    public void clearFooters() { }
    public void setPrintJobName(String name) { fJobName = name; }

    public void setPageable(Object printable) {
        fPageable = (Printable) printable;
    }

    public void addPropertyChangeListener(PropertyChangeListener l) { fListeners.addPropertyChangeListener(l); }
    public void removePropertyChangeListener(PropertyChangeListener l) { fListeners.removePropertyChangeListener(l); }

    public void showPageSetupDialog() {
        try {
            PrinterJob job = PrinterJob.getPrinterJob();
            fPageFormat = job.pageDialog(fPageFormat != null ? fPageFormat : job.defaultPage());
        } catch (HeadlessException e) {
            // no dialogs without a display
        }
    }

    /** Asks with the print dialog and prints; false when cancelled or when printing failed. */
    public boolean print() {
        boolean ok = false;
        try {
            PrinterJob job = PrinterJob.getPrinterJob();
            job.setJobName(fJobName);
            if (fPageable != null) {
                if (fPageFormat != null)
                    job.setPrintable(fPageable, fPageFormat);
                else
                    job.setPrintable(fPageable);
            }
            ok = job.printDialog();
            fListeners.firePropertyChange("printDialogResponse", null, ok);
            if (ok)
                job.print();
        } catch (PrinterException | HeadlessException e) {
            fListeners.firePropertyChange("printDialogResponse", null, Boolean.FALSE);
            ok = false;
        }
        return ok;
    }
}
