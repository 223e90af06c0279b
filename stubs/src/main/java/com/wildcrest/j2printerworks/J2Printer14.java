// Stand-in for the commercial print library (J2PrinterWorks), a plain stand-in written from its callers.
package com.wildcrest.j2printerworks;

/** The printer that uses the Java 1.4 printing interface. */
public class J2Printer14 extends J2Printer {
    public J2Printer14(String serialNumber) {
        super(serialNumber);
    }
}
