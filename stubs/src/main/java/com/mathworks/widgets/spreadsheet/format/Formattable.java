// Stand-in for the platform's spreadsheet table widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet.format;

/** A value that writes itself with a formatter. */
public interface Formattable {

    String format(Formatter formatter, boolean addBlankSpaces);
}
