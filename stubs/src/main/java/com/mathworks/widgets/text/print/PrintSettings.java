// Stand-in for the platform's text printing (com.mathworks.widgets.text.print), written from its callers.
package com.mathworks.widgets.text.print;

public class PrintSettings {
    public static boolean useMacNativeFixes() { return false; }

    private static final PrintSettings sInstance = new PrintSettings();
    private final java.util.Map<String, javax.print.attribute.PrintRequestAttributeSet> fLast = new java.util.HashMap<String, javax.print.attribute.PrintRequestAttributeSet>();
    private int fPrintOptions;
    private boolean fWrap;
    private java.awt.Font fHeaderFont;

    public static PrintSettings getInstance() {
        return sInstance;
    }

    public void setPrintOptions(int options) {
        fPrintOptions = options;
    }

    public int getPrintOptions() {
        return fPrintOptions;
    }

    public void setWrap(boolean wrap) {
        fWrap = wrap;
    }

    public boolean getWrap() {
        return fWrap;
    }

    public void setHeaderFont(java.awt.Font font) {
        fHeaderFont = font;
    }

    public java.awt.Font getHeaderFont() {
        return fHeaderFont;
    }

    /** The attributes last used to print the document of that title (new ones the first time). */
    public synchronized javax.print.attribute.PrintRequestAttributeSet getLastPrintRequestAttributes(String title) {
        return fLast.computeIfAbsent(String.valueOf(title), k -> new javax.print.attribute.HashPrintRequestAttributeSet());
    }

    /** The cross-platform print dialog; the printer job when the user confirms, else null. */
    public java.awt.print.PrinterJob showPrintDialog(javax.print.DocFlavor flavor, java.awt.Frame parent, javax.print.attribute.PrintRequestAttributeSet set) {
        if (java.awt.GraphicsEnvironment.isHeadless()) return null;
        java.awt.print.PrinterJob job = java.awt.print.PrinterJob.getPrinterJob();
        return job.printDialog(set) ? job : null;
    }

    /** The platform's own print dialogs are not used in this stand-in. */
    public static boolean useNativeDialogs() {
        return false;
    }

    /** Whether printing uses the Java 1.4 printing interface (preference "PrintUse14Printing", on by default). */
    public boolean getUse14Printing() {
        return com.mathworks.services.Prefs.getBooleanPref("PrintUse14Printing", true);
    }
}
