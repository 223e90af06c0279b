// Stand-in for the platform's spreadsheet table widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet.format;

import com.mathworks.widgets.spreadsheet.data.ComplexArray;
import com.mathworks.widgets.spreadsheet.data.ComplexScalar;
import java.util.Locale;

/** Writes values as text in one of the numeric display formats. */
public class Formatter {

    private final FormatIdentifier fFormat;
    private final char fDecimalSeparator;

    public Formatter(FormatIdentifier format, char decimalSeparator) {
        fFormat = format;
        fDecimalSeparator = decimalSeparator;
    }

    public String format(Object value) {
        if (value == null)
            return "";
        if (value instanceof ComplexScalar)
            return format((ComplexScalar) value);
        if (value instanceof ComplexArray)
            return format((ComplexArray) value);
        if (value instanceof boolean[][])
            return format((boolean[][]) value);
        if (value instanceof Number)
            return number(((Number) value).doubleValue());
        return value.toString();
    }

    public String format(ComplexScalar value) {
        String re = number(value.getReal());
        if (!value.isComplex())
            return re;
        double im = value.getImag();
        return re + (im < 0 || (im == 0 && 1 / im < 0) ? " - " : " + ") + number(Math.abs(im)) + "i";
    }

    /** A scalar block shows its one value; a larger one its size. */
    public String format(ComplexArray value) {
        if (value.getRowCount() == 1 && value.getColumnCount() == 1)
            return format(value.getValueAt(0, 0));
        if (value.isEmpty())
            return "[]";
        return value.getRowCount() + "x" + value.getColumnCount() + " double";
    }

    public String format(boolean[][] values) {
        if (values.length == 1 && values[0].length == 1)
            return values[0][0] ? "1" : "0";
        return values.length + "x" + (values.length == 0 ? 0 : values[0].length) + " logical";
    }

    /** Drops the trailing zeros of a %g number's fraction: 1.50000 becomes 1.5, 2.0000e+05 becomes 2e+05. */
    private static String trimG(String s) {
        int e = s.indexOf('e');
        String mant = e < 0 ? s : s.substring(0, e);
        String exp = e < 0 ? "" : s.substring(e);
        if (mant.indexOf('.') >= 0) {
            mant = mant.replaceAll("0+$", "");
            if (mant.endsWith(".")) mant = mant.substring(0, mant.length() - 1);
        }
        return mant + exp;
    }

    private String number(double d) {
        String s;
        if (Double.isNaN(d))
            s = "NaN";
        else if (Double.isInfinite(d))
            s = d > 0 ? "Inf" : "-Inf";
        else if (d == Math.rint(d) && Math.abs(d) < 1e9 && fFormat != FormatIdentifier.BANK && fFormat != FormatIdentifier.HEX)
            s = String.valueOf((long) d);
        else {
            switch (fFormat) {
                case LONG: s = String.format(Locale.ROOT, "%.15f", d); break;
                case SHORT_E: case SHORT_ENG: s = String.format(Locale.ROOT, "%.4e", d); break;
                case LONG_E: case LONG_ENG: s = String.format(Locale.ROOT, "%.15e", d); break;
                case SHORT_G: s = trimG(String.format(Locale.ROOT, "%.5g", d)); break;
                case LONG_G: s = trimG(String.format(Locale.ROOT, "%.15g", d)); break;
                case BANK: s = String.format(Locale.ROOT, "%.2f", d); break;
                case HEX: s = Long.toHexString(Double.doubleToLongBits(d)); break;
                default: s = String.format(Locale.ROOT, "%.4f", d);
            }
        }
        return fDecimalSeparator == '.' ? s : s.replace('.', fDecimalSeparator);
    }
}
