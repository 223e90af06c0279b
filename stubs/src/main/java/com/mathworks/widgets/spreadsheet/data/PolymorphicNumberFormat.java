// Stand-in for the platform's spreadsheet table widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet.data;

import com.mathworks.widgets.spreadsheet.format.FormatIdentifier;
import com.mathworks.widgets.spreadsheet.format.Formatter;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

/** A number format that writes numbers in one of the numeric display formats. */
public class PolymorphicNumberFormat extends NumberFormat {

    private final Formatter fFormatter;

    private PolymorphicNumberFormat(FormatIdentifier format) {
        fFormatter = format.getFormatter();
    }

    public static PolymorphicNumberFormat getInstance(FormatIdentifier format) {
        return new PolymorphicNumberFormat(format);
    }

    public StringBuffer format(double number, StringBuffer to, FieldPosition pos) {
        return to.append(fFormatter.format(Double.valueOf(number)));
    }

    public StringBuffer format(long number, StringBuffer to, FieldPosition pos) {
        return to.append(fFormatter.format(Long.valueOf(number)));
    }

    public Number parse(String source, ParsePosition pos) {
        return NumberFormat.getInstance(java.util.Locale.ROOT).parse(source, pos);
    }
}
