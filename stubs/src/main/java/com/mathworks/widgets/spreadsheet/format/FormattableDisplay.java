// Stand-in for the platform's spreadsheet table widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet.format;

/** A view whose numbers are shown in a chosen display format. */
public interface FormattableDisplay {

    FormatIdentifier getFormat();

    void setFormat(FormatIdentifier format);
}
