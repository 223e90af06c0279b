/*
 * Builds the printer used for text printing, returning a J2Printer14 when the shared PrintSettings
 * flag getUse14Printing is set and a J2Printer otherwise, typed as Object.
 */
package com.mathworks.mlwidgets.util;

import com.mathworks.widgets.text.print.PrintSettings;
import com.wildcrest.j2printerworks.J2Printer;
import com.wildcrest.j2printerworks.J2Printer14;

public class MLJ2PrinterFactory {
    private MLJ2PrinterFactory() {
    }

    public static Object getPrinter() {
        Object printer;
        if (!PrintSettings.getInstance().getUse14Printing()) {
            printer = new J2Printer("YOUR-J2PRINTER-LICENSE-KEY");
        } else {
            printer = new J2Printer14("YOUR-J2PRINTER-LICENSE-KEY");
        }
        return printer;
    }
}
