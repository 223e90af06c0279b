/*
 * Gives each cell of a string grid as a new StringScalar and marks it missing when the parallel
 * double grid holds 1 there; without that grid, no cell is missing.
 */
package com.mathworks.mlwidgets.array.data;

import com.mathworks.widgets.spreadsheet.data.StringScalar;

/**
 * Used to get the string values from a 2 dimensional String array.
 *
 */
public class StringArray {

    private String[][] fStringVals;
    /**
     * Has the same shape as fStringVals; only a value of exactly 1 flags a missing entry.
     */
    private double[][] fMissingVals;

    private StringArray(String[][] stringVals, double[][] missingVals)  {
        fStringVals = stringVals;
        fMissingVals = missingVals;
    }

    public static StringArray valueOf(String[][] value)  {
        return new StringArray(value, null);
    }

    public static StringArray valueOf(String[][] value, double[][] missingVals)  {
        return new StringArray(value, missingVals);
    }

    public StringScalar getValueAt(int row, int col) {
        StringScalar sv = new StringScalar(fStringVals[row][col]);
        if (isMissingAt(row, col)) {
            sv.setMissing(true);
        }
        return sv;
    }

    public boolean isMissingAt(int row, int col) {
        boolean isMissing = false;
        if (fMissingVals != null && fMissingVals[row][col] == 1) {
            isMissing = true;
        }
        return isMissing;
    }

    public StringScalar getValueAt(int row, int col, boolean quotify) {
        StringScalar sv = getValueAt(row, col);
        // Missing entries are never quoted: with quotify true and a flag of 1, quoting is switched
        // off, so only present strings get quotes.
        if (!quotify || fMissingVals == null || fMissingVals[row][col] != 1) {
            sv.setQuotify(quotify);
        }
        else {
            sv.setQuotify(false);
        }
        return sv;
    }
}
