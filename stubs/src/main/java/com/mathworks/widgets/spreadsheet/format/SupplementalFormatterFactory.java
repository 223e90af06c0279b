// Stand-in for the platform's spreadsheet table widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet.format;

/** Formatters for other uses than the screen: the clipboard keeps full precision. */
public class SupplementalFormatterFactory {

    private SupplementalFormatterFactory() {
    }

    public static Formatter getClipboardFormatter() {
        return getClipboardFormatter('.');
    }

    public static Formatter getClipboardFormatter(char decimalSeparator) {
        return new Formatter(FormatIdentifier.LONG_G, decimalSeparator);
    }
}
