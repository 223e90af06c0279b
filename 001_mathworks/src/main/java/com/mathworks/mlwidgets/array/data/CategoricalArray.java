/*
 * Stores a grid of category strings with one shared label list and hands out a fresh
 * CategoricalScalar per cell, with the undefined marker filtered from its labels and quoting
 * optionally set by the three-argument getter.
 */
package com.mathworks.mlwidgets.array.data;

/**
 * Holds categorical values as a 2 dimensional String array together with their labels.
 */
public class CategoricalArray {
    private String[][] fStringVals;
    private String[] fLabels;

    private CategoricalArray(String[][] stringVals, String[] labels)  {
        fStringVals = stringVals;
        fLabels = labels;
    }

    public static CategoricalArray valueOf(String[][] value, String[] labels)  {
        return new CategoricalArray(value, labels);
    }

    /**
     * Indexes the grid directly, so an out-of-range row or col throws; every scalar built here is
     * given the same labels array.
     */
    public CategoricalScalar getValueAt(int row, int col) {
        CategoricalScalar sv = new CategoricalScalar(fStringVals[row][col], fLabels);
        sv.setLabels(fLabels);
        return sv;
    }

    public CategoricalScalar getValueAt(int row, int col, boolean quotify) {
        CategoricalScalar sv = getValueAt(row, col);
        sv.setQuotify(quotify);
        return sv;
    }

    public String[] getLabels() {
        return fLabels;
    }
}
