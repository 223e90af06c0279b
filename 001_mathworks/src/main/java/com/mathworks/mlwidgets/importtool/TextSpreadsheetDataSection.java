package com.mathworks.mlwidgets.importtool;

/**
 * A block of a text file's cells: the text shown for each cell, with the raw values read before
 * the rules were applied, the numeric and datetime values parsed from them, and the rule results.
 */
class TextSpreadsheetDataSection extends SpreadsheetDataSection {
    private final String[] fDisplayedData;
    private final Object[] fUnPostProcessedRawData;

    TextSpreadsheetDataSection(int startRow, int startColumn, int endRow, int endColumn, String[] displayedData,
            Object[] rawData, double[] numericData, String[] datetimeData, Class[] ruleTypeArray, Object[] ruleResultArray) {
        // displayedData goes both to the superclass and to this class's own field. rawData is kept
        // only here.
        super(startRow, startColumn, endRow, endColumn, displayedData, numericData, datetimeData, ruleTypeArray, ruleResultArray);
        fDisplayedData = displayedData;
        fUnPostProcessedRawData = rawData;
    }

    String[] getDisplayedData() {
        return fDisplayedData;
    }

    /**
     * All these getters return the stored arrays uncopied, so callers share them with this
     * section.
     */
    Object[] getUnPostProcessedRawData() {
        return fUnPostProcessedRawData;
    }

    double[] getNumericData() {
        return fNumericData;
    }

    String[] getDatetimeData() {
        return fDatetimeData;
    }
}
