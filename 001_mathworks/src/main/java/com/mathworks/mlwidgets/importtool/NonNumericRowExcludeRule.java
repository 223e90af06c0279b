/*
 * Excludes each row that holds a non-numeric cell by emitting MATLAB code that builds a row index
 * and deletes those rows. generateMatlabCode writes the section heading and then picks a path by
 * date representation: numeric dates go to generateCodeNumericDates and datetime objects to
 * generateCodeMatlabDatetimes. Each path writes the index assignment, combining the raw and date
 * tests when a date rule follows, and trims the arrays through generateExcludeRows. The datetime
 * path may rename the shared row exclusion index in GeneratedCode, and later deletions then use
 * the new name.
 */
package com.mathworks.mlwidgets.importtool;

import java.util.List;

public class NonNumericRowExcludeRule extends WorksheetRule {

    public RuleType getType() {
        return RuleType.ROWEXCLUDE;
    }

    public static RuleType getRuleType() {
        return RuleType.ROWEXCLUDE;
    }

    public Object clone() {
        return new NonNumericRowExcludeRule();
    }

    public String getSummaryComment() {
        return ImportToolUtils.getResourceString("codeGen.nonnumrowexcludesummary");
    }

    public void generateMatlabCode(List<WorksheetRule> existingRules, GeneratedCode code) {
        // Computed once here and passed to whichever path is taken.
        boolean isDateWithSameRange = WorksheetRule.isRuleFollowedByDateRule(existingRules, this);
        code.addCode("\n%% ");
        code.addCode(ImportToolUtils.getResourceString("CodeGen.excluderownonnumeric"));
        code.addCode("\n");
        if (code.isNumericDatetime()) {
            generateCodeNumericDates(existingRules, code, isDateWithSameRange);
        } else {
            generateCodeMatlabDatetimes(existingRules, code, isDateWithSameRange);
        }
    }

    private void generateCodeNumericDates(List<WorksheetRule> existingRules, GeneratedCode code, boolean isDateWithSameRange) {
        // The index name is written first and each branch completes the right-hand side;
        // all(...,2) reduces across each row.
        code.addCode(code.getRowExclusionIndex());
        if (isDateWithSameRange && WorksheetRule.isOnlyDatetimesSelected()) {
            // When only datetimes are selected, only the date array is tested, for numeric cells
            // and with no NaN check.
            code.addCode(" = ~(all(cellfun(@isnumeric,");
            code.addCode(code.getDateArray());
            code.addCode("),2)); % ");
        } else if (isDateWithSameRange) {
            // Have to filter out non-double results before isnan check (also combine with datetime isnumeric check)
            if (WorksheetRule.rulesNeedNaNConvert(existingRules)) {
                // Raw and date tests are joined with &, so a row is kept only when both are
                // numeric throughout; for example, raw row {1,'a'} gives all = 0, and ~(0 & 1)
                // marks the row for deletion.
                code.addCode(" = ~(all(cellfun(@(x) isnumeric(x) || islogical(x),");
            } else {
                code.addCode(" = ~(all(cellfun(@(x) (isnumeric(x) || islogical(x)) && ~isnan(x),");
            }

            code.addCode(code.getRawCellArray());
            code.addCode("),2) & all(cellfun(@isnumeric,");
            code.addCode(code.getDateArray());
            code.addCode("),2)); % ");
        } else {
            // Have to filter out non-double results before isnan check
            if (WorksheetRule.rulesNeedNaNConvert(existingRules)) {
                // Here NaN cells also mark a row, unless other rules convert values to NaN.
                code.addCode(" = ~all(cellfun(@(x) isnumeric(x) || islogical(x),");
            } else {
                code.addCode(" = ~all(cellfun(@(x) (isnumeric(x) || islogical(x)) && ~isnan(x),");
            }
            code.addCode(code.getRawCellArray());
            code.addCode("),2); % ");
        }
        code.addCode(ImportToolUtils.getResourceString("CodeGen.findnonnumcellrow"));
        code.addCode("\n");
        
        // Rows are deleted with the same index from the raw array, from the cell vectors when they
        // are used, and from the date array when it shares the range, so all of them stay aligned.
        generateExcludeRows(code, code.getRawCellArray());
        if (code.usesCellVectors()) {
            generateExcludeRows(code, code.getCellVectors());
        }
        if(isDateWithSameRange) { // If there's a row range rule for columns we deleted, still apply it to the date columns
            generateExcludeRows(code, code.getDateArray());
        }
    }

    /**
     * Appends matrix(index,:) = []; with the current row exclusion index, so a rename made before
     * the call changes which variable is read.
     */
    private static void generateExcludeRows(GeneratedCode code, String matrix) {
        code.addCode(matrix);
        code.addCode("(");
        code.addCode(code.getRowExclusionIndex());
        code.addCode(",:) = [];\n");
    }

    private void generateCodeMatlabDatetimes(List<WorksheetRule> existingRules, GeneratedCode code, boolean isDateWithSameRange) {
        // The left-hand side uses the current index name before either new name is drawn; the two
        // new names are drawn in order, indexVariable2 first.
        code.addCode(code.getRowExclusionIndex());
        String indexVariable2 = code.getNextExclusionIndex();
        String indexVariable = code.getNextExclusionIndex();
        if (isDateWithSameRange && WorksheetRule.isOnlyDatetimesSelected()) {
            // Each datetime cell yields a per-row flag for a NaN Hour. any over the concatenated
            // cells gives one flag per row in indexVariable2, the date arrays are filtered with
            // it, and it becomes the row exclusion index.
            code.addCode(" = cellfun(@(x) any(isnan(x.Hour), 2), ");
            code.addCode(code.getDateArray());
            code.addCode(", 'UniformOutput', false);  % ");
            code.addCode(ImportToolUtils.getResourceString("CodeGen.findnonnumcellrow"));
            code.addCode("\n");
            code.addCode(indexVariable2);
            code.addCode((String.format(" = any([%1$s{:}], 2); %n", code.getRowExclusionIndex())));
            code.addCode((String.format("%1$s = cellfun(@(x) x(~%2$s,:), %1$s, 'UniformOutput', false); %n", code.getDateArray(), indexVariable2)));
            code.setRowExclusionIndex(indexVariable2);
        } else if (isDateWithSameRange) {
            // Have to filter out non-double results before isnan check
            if (WorksheetRule.rulesNeedNaNConvert(existingRules)) {
                code.addCode(" = ~all(cellfun(@(x) isnumeric(x) || islogical(x),");
            } else {
                code.addCode(" = ~all(cellfun(@(x) (isnumeric(x) || islogical(x)) && ~isnan(x),");
            }       
            code.addCode(code.getRawCellArray());
            code.addCode("),2);  %");
            code.addCode(ImportToolUtils.getResourceString("CodeGen.findnonnumcellrow"));
            code.addCode("\n");
            if (code.isBlanksExcluded()) {
                // The raw result is ORed with anyInvalidDates, and also with anyBlankDates unless
                // blanks are already excluded, under a new name that then replaces the row
                // exclusion index.
                code.addCode(String.format("%1$s = %2$s | anyInvalidDates;%n", indexVariable, code.getRowExclusionIndex()));
            } else {
                code.addCode(String.format("%1$s = %2$s | anyInvalidDates | anyBlankDates;%n", indexVariable, code.getRowExclusionIndex()));
            }
            code.setRowExclusionIndex(indexVariable);
            // Datetime cells are filtered in place with the combined index instead of being
            // deleted through generateExcludeRows.
            if (!code.isNumericDatetime()) {
                code.addCode(code.getDateArray());
                code.addCode(" = cellfun(@(x) x(~" + indexVariable + ",:), " + code.getDateArray() + ", 'UniformOutput', false);\n");
            }
        } else {
            // Have to filter out non-double results before isnan check
            if (WorksheetRule.rulesNeedNaNConvert(existingRules)) {
                code.addCode(" = ~all(cellfun(@(x) isnumeric(x) || islogical(x),");
            } else {
                code.addCode(" = ~all(cellfun(@(x) (isnumeric(x) || islogical(x)) && ~isnan(x),");
            }
            code.addCode(code.getRawCellArray());
            code.addCode("),2); % ");
            code.addCode(ImportToolUtils.getResourceString("CodeGen.findnonnumcellrow"));
            code.addCode("\n");

        }
        // With only datetimes selected the raw array is left untouched, since the dates were
        // already filtered above.
        if (!WorksheetRule.isOnlyDatetimesSelected()) {
            generateExcludeRows(code, code.getRawCellArray());
        }
        if (code.usesCellVectors()) {
            generateExcludeRows(code, code.getCellVectors());
        }
    }

    /**
     * Joins AbstractSpreadsheetPath with "excludeRowFcn".
     */
    public String getApplyFcn() {
        StringBuilder apply = new StringBuilder();
        apply.append(AbstractSpreadsheetPath);
        apply.append(".");
        apply.append("excludeRowFcn");
        return apply.toString();
    }

    /**
     * Getter for string that should appear in excel sheets or other
     * spreadsheetlike environments.
     *
     */
    public String toString() {
        return ImportToolUtils.getResourceString("RuleType.nonnumericcells");
    }

}
