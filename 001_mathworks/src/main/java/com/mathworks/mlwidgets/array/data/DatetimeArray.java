/*
 * Holds datetime values already rendered as text and wraps each cell in a new DatetimeScalar,
 * whose quoting the three-argument getter sets.
 */
package com.mathworks.mlwidgets.array.data;

/**
 * Used to get the datetime values from a 2 dimensional String array.
 *
 */
public class DatetimeArray {

    private String[][] fStringVals;

    private DatetimeArray(String[][] stringVals)  {
        fStringVals = stringVals;
    }

    public static DatetimeArray valueOf(String[][] value)  {
        return new DatetimeArray(value);
    }

    public DatetimeScalar getValueAt(int row, int col) {
        // There is no bounds check, so an out-of-range row or col throws from the array access.
        return new DatetimeScalar(fStringVals[row][col]);
    }

    public DatetimeScalar getValueAt(int row, int col, boolean quotify) {
        DatetimeScalar dtv = getValueAt(row, col);
        dtv.setQuotify(quotify);
        return dtv;
    }
}
