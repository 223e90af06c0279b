/*
 * Holds one rectangular block of worksheet cells with their raw contents, numeric parse results,
 * optional datetime strings, and per-cell rule classes and rule results. All per-cell arrays share
 * column-major order over the section: a cell's index is its row offset plus the section's row
 * count times its column offset. Lookups take absolute worksheet coordinates, subtract the
 * section's start, and classify a cell's rule by calling the rule class's static getRuleType
 * reflectively. A section with no contents counts as empty and answers with an empty value, null
 * or false.
 */
package com.mathworks.mlwidgets.importtool;

import com.mathworks.widgets.spreadsheet.data.ComplexArrayDouble;

import java.awt.Rectangle;

class SpreadsheetDataSection {

    /**
     * Bounds are inclusive at both ends, so a section from row 5 to row 7 spans three rows.
     */
    protected int fStartRow;
    protected int fStartColumn;
    protected int fEndRow;
    protected int fEndColumn;
    protected Object[] fContents = null;
    /**
     * Null entries mark cells with no rule; the rule type of each class is read by reflection.
     */
    private Class<WorksheetRule>[] fRuleTypeArray;
    private Object[] fRuleResultArray;
    protected double[] fNumericData = null;
    protected String[] fDatetimeData = null;
    /**
     * While set, isUntreatedAt reports false for every cell.
     */
    private boolean fRulesDirty = false;

    private void setPositions(int startRow, int startColumn, int endRow, int endColumn) {
        fStartRow = startRow;
        fStartColumn = startColumn;
        fEndRow = endRow;
        fEndColumn = endColumn;
    }

    SpreadsheetDataSection(int startRow, int startColumn, int endRow, int endColumn, Object[] contents,
            double[] numericData, Class ruleTypeArray[], Object ruleResultArray[]) {
        this(startRow, startColumn, endRow, endColumn);

        fContents = contents;
        fRuleTypeArray = ruleTypeArray;
        fRuleResultArray = ruleResultArray;
        fNumericData = numericData;
    }

    SpreadsheetDataSection(int startRow, int startColumn, int endRow, int endColumn, Object[] contents,
            double[] numericData, String[] datetimeData, Class<WorksheetRule>[] ruleTypeArray, Object ruleResultArray[]) {
        this(startRow, startColumn, endRow, endColumn);

        fContents = contents;
        fRuleTypeArray = ruleTypeArray;
        fRuleResultArray = ruleResultArray;
        fNumericData = numericData;
        fDatetimeData = datetimeData;
    }

    private SpreadsheetDataSection(int startRow, int startColumn, int endRow, int endColumn) {
        setPositions(startRow, startColumn, endRow, endColumn);
    }

    boolean isRulesDirty() {
        return fRulesDirty;
    }

    void setRulesDirty(boolean rulesDirty) {
        fRulesDirty = rulesDirty;
    }

    /**
     * Emptiness depends only on the contents array; the rule and numeric arrays are not checked.
     */
    boolean isEmpty() {
        return fContents == null;
    }

    int getStartRow() {
        return fStartRow;
    }

    int getStartColumn() {
        return fStartColumn;
    }

    int getEndRow() {
        return fEndRow;
    }

    int getEndColumn() {
        return fEndColumn;
    }

    protected boolean hasDataAt(int row, int column) {
        return (row >= getStartRow() && column >= getStartColumn()
                && row <= getEndRow() && column <= getEndColumn());
    }

    /**
     * Cells outside the bounds return the empty real value. Example: a section starting at row 5,
     * column 2 maps cell (6, 3) to offsets (1, 1).
     */
    Object getValueAt(int row, int column) {
        int testRow = row - getStartRow();
        int testColumn = column - getStartColumn();
        if (hasDataAt(row, column)) {
            return getDataAt(testRow, testColumn);
        }
        return ComplexArrayDouble.getEmptyRealInstance();
    }

    /**
     * Returns true if the cell has no rule applied and holds an untreated value
     *
     * @param row
     * @param column
     * @return
     */
    boolean isUntreatedAt(int row, int column) {
        return isUntreatedAt(row, column, true);
    }

    boolean isUntreatedAt(int row, int column, boolean checkDatetime) {
        if (fRulesDirty) {
            return false;
        } else {
            int testRow = row - getStartRow();
            int testColumn = column - getStartColumn();
            // Example: rows 5 to 7 give a row count of 3, so cell (6, 3) in a section starting at
            // column 2 has offsets (1, 1) and index 1 + 3 * 1 = 4.
            int position = testRow + ((fEndRow - fStartRow + 1) * testColumn);

            // Only cells without a rule can be untreated.
            if (!isEmpty() && fRuleTypeArray != null) {
                if (fRuleTypeArray[position] == null) {
                    // NaN here means the cell's text did not parse to a number.
                    boolean isNumericData = Double.isNaN(fNumericData[position]);
                    // For running a test of datetime strings, we just want to test based on unparsed string
                    // (e.g. doesn't get treated as NaN).
                    if (checkDatetime) {
                        // In datetime mode a cell counts as untreated only when its datetime
                        // string exists and is empty, whatever its numeric result.
                        return (fDatetimeData != null && fDatetimeData[position] != null && fDatetimeData[position].isEmpty());
                    }

                    // A literal "nan" text parses to NaN yet is a real value, so it is not
                    // reported as untreated.
                    if (position < fContents.length && fContents[position] instanceof String
                            && ((String) fContents[position]).equalsIgnoreCase("nan")) {
                        return false;
                    }
                    return isNumericData;
                }
            }
            return false;
        }
    }

    /**
     * Calls the class's static getRuleType by reflection; the target passed to invoke is ignored
     * for a static method. A null class, a missing method or any other failure gives null, which
     * matches no rule type.
     */
    private static WorksheetRule.RuleType getRuleType(Class ruleClass) {
        try {
            return (WorksheetRule.RuleType) ruleClass.getDeclaredMethod("getRuleType").invoke(ruleClass);
        } catch (Exception e) {
            return null;
        }
    }

    Class getRuleClassAt(int row, int column) {
        int testRow = row - getStartRow();
        int testColumn = column - getStartColumn();
        if (!isEmpty() && fRuleTypeArray != null) {
            return fRuleTypeArray[testRow + ((fEndRow - fStartRow + 1) * testColumn)];
        } else {
            return null;
        }
    }

    /**
     * Returns the rule result only for CONVERT or CONVERTTEXT rules; cells with no rule or with
     * another type give null.
     */
    Object getConvertedValueAt(int row, int column) {
        int testRow = row - getStartRow();
        int testColumn = column - getStartColumn();
        if (!isEmpty() && fRuleTypeArray != null && fRuleResultArray != null) {
            WorksheetRule.RuleType type = getRuleType(fRuleTypeArray[testRow + ((fEndRow - fStartRow + 1) * testColumn)]);
            if (type == WorksheetRule.RuleType.CONVERT || type == WorksheetRule.RuleType.CONVERTTEXT) {
                return fRuleResultArray[testRow + ((fEndRow - fStartRow + 1) * testColumn)];
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Same lookup as getConvertedValueAt, but only REPLACE rules return their result.
     */
    Object getReplacedValueAt(int row, int column) {
        int testRow = row - getStartRow();
        int testColumn = column - getStartColumn();
        if (!isEmpty() && fRuleTypeArray != null && fRuleResultArray != null
                && getRuleType(fRuleTypeArray[testRow + ((fEndRow - fStartRow + 1) * testColumn)]) == WorksheetRule.RuleType.REPLACE) {
            return fRuleResultArray[testRow + ((fEndRow - fStartRow + 1) * testColumn)];
        } else {
            return null;
        }
    }

    /**
     * In datetime mode, returns the stored datetime string, or null when it is missing or empty,
     * and needs the section to hold datetime data. Otherwise returns the numeric result as text,
     * "NaN" for a literal nan text, or null.
     */
    Object getParsedValueAt(int row, int column, boolean datetime) {
        int testRow = row - getStartRow();
        int testColumn = column - getStartColumn();
        boolean hasData = hasDataAt(row, column);
        int position = testRow + ((fEndRow - fStartRow + 1) * testColumn);
        if (datetime) {
            if (fDatetimeData[position] == null || fDatetimeData[position].isEmpty()) {
                return null;
            }
            return fDatetimeData[position];
        } else if (hasData && (position < fNumericData.length) && !Double.isNaN(fNumericData[position])) {
            // Example: a parsed value of 3 is returned as the text "3.0".
            return Double.toString(fNumericData[position]);
        } else if (hasData && position < fContents.length && fContents[position] instanceof String
                && ((String) fContents[position]).equalsIgnoreCase("nan")) {
            return "NaN";
        } else {
            return null;
        }
    }

    boolean getRowExcludedRuleAt(int row, int column) {
        return getExcludedRuleAt(row, column, WorksheetRule.RuleType.ROWEXCLUDE);
    }

    boolean getColumnExcludedRuleAt(int row, int column) {
        return getExcludedRuleAt(row, column, WorksheetRule.RuleType.COLUMNEXCLUDE);
    }

    /**
     * True only when the cell's rule class reports exactly the given type; cells without a rule
     * give false.
     */
    private boolean getExcludedRuleAt(int row, int column, WorksheetRule.RuleType type) {
        int testRow = row - getStartRow();
        int testColumn = column - getStartColumn();
        if (!isEmpty() && fRuleTypeArray != null
                && getRuleType(fRuleTypeArray[testRow + ((fEndRow - fStartRow + 1) * testColumn)]) == type) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Takes offsets within the section, not worksheet coordinates; getValueAt does that
     * conversion.
     */
    protected Object getDataAt(int row, int column) {
        if (isEmpty()) {
            return ComplexArrayDouble.getEmptyRealInstance();
        } else {
            return fContents[row + ((fEndRow - fStartRow + 1) * column)];
        }
    }

    int getInterectingCellCount(int startRow, int startColumn, int endRow, int endColumn) {
        Rectangle dataSection = new Rectangle(startRow, startColumn, endRow, endColumn);
        // The section's rectangle uses the start row and column as its origin and the inclusive
        // row and column counts as its size, while the arguments above go straight into x, y,
        // width and height.
        Rectangle testSection = new Rectangle(fStartRow, fStartColumn, fEndRow - fStartRow + 1, fEndColumn - fStartColumn + 1);
        Rectangle resultSection = dataSection.intersection(testSection);

        // Rectangle.intersection gives a non-positive size when the two do not overlap, which
        // isEmpty reports as empty, so the count is 0.
        if (resultSection.isEmpty()) {
            return 0;
        } else {
            return (int) (resultSection.getHeight() * resultSection.getWidth());
        }
    }
}
