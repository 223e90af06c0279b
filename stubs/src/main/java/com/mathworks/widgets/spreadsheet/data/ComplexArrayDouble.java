// Stand-in for the platform's spreadsheet table widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet.data;

/** A block of doubles, stored column by column, with an optional imaginary block. */
public class ComplexArrayDouble extends ComplexArray {

    private static final ComplexArrayDouble EMPTY_REAL = new ComplexArrayDouble(new double[0], null, 0, 0);

    private final double[] fReal;
    private final double[] fImag;
    private final int fRows;
    private final int fColumns;

    public ComplexArrayDouble(double[] real, double[] imag, int rows, int columns) {
        fReal = real;
        fImag = imag;
        fRows = rows;
        fColumns = columns;
    }

    public static ComplexArrayDouble getEmptyRealInstance() {
        return EMPTY_REAL;
    }

    public int getRowCount() {
        return fRows;
    }

    public int getColumnCount() {
        return fColumns;
    }

    public ComplexScalar getValueAt(int row, int column) {
        int i = column * fRows + row;
        return fImag == null ? new ComplexScalar(fReal[i]) : new ComplexScalar(fReal[i], fImag[i]);
    }
}
