/*
 * Excludes each column of the imported cell data that holds any non-numeric cell, by emitting
 * MATLAB code that builds a column index and deletes those columns. generateMatlabCode reads the
 * other rules to decide whether NaN cells count as non-numeric and whether a following date rule
 * means the date array must be trimmed as well. Array and index variable names come from the
 * GeneratedCode object, and labels come from resources.
 */
package com.mathworks.mlwidgets.importtool;

import java.util.List;

public class NonNumericColumnExcludeRule extends WorksheetRule {

    public RuleType getType() {
        return RuleType.COLUMNEXCLUDE;
    }

    public static RuleType getRuleType() {
        return RuleType.COLUMNEXCLUDE;
    }

    public Object clone() {
        return new NonNumericColumnExcludeRule();
    }

    public String getSummaryComment() {
        return ImportToolUtils.getResourceString("codeGen.nonnumcolexcludesummary");
    }

    public void generateMatlabCode(List<WorksheetRule> existingRules, GeneratedCode code) {
        // True when a date rule follows this one over the same range; the date array then gets its
        // own exclusion block below.
        boolean isDateWithSameRange = WorksheetRule.isRuleFollowedByDateRule(existingRules, this);
        
        code.addCode("\n%% ");
        code.addCode(ImportToolUtils.getResourceString("CodeGen.excludecolnonnumeric"));
        code.addCode("\n");

        code.addCode(code.getColumnExclusionIndex());

        // Have to filter out non-double results before isnan check
        if (WorksheetRule.rulesNeedNaNConvert(existingRules)) {
            // When other rules convert values to NaN, the isnan test is left out and only type
            // decides; otherwise a NaN cell also marks its column. all(...,1) works down each
            // column: a column {1; 'a'} gives [1;0], all gives 0, and negated that is 1, so the
            // column is deleted.
            code.addCode(" = ~all(cellfun(@(x) isnumeric(x) || islogical(x),");
        } else {
            code.addCode(" = ~all(cellfun(@(x) (isnumeric(x) || islogical(x)) && ~isnan(x),");
        }

        code.addCode(code.getRawCellArray());

        code.addCode("),1); % ");
        code.addCode(ImportToolUtils.getResourceString("CodeGen.findnonnumcellcol"));
        code.addCode("\n");
        code.addCode(code.getRawCellArray());
        code.addCode("(:,");
        code.addCode(code.getColumnExclusionIndex());
        code.addCode(") = [];\n");
        
        if(isDateWithSameRange) { // If there's a column range rule for columns we deleted, still apply it to the date columns
            // Numeric dates are tested without the islogical case and are cleared with the
            // datetime exclusion index, which is separate from the raw one.
            if (code.isNumericDatetime()) {
                code.addCode(code.getDatetimeColumnExclusionIndex());
                code.addCode(" = ~all(cellfun(@(x) isnumeric(x) && ~isnan(x),");
                code.addCode(code.getDateArray());
                code.addCode("),1); % ");
                code.addCode(ImportToolUtils.getResourceString("CodeGen.findnonnumcellcol"));
                code.addCode("\n");
                code.addCode(code.getDateArray());
                code.addCode("(:,");
                code.addCode(code.getDatetimeColumnExclusionIndex());
                code.addCode(") = [];\n");
            } else {
                // For datetime objects a fresh index name holds one logical result per cell, true
                // where the Hour is NaN; any over their concatenation marks the date columns to
                // delete.
                String indexVariable = code.getNextExclusionIndex();
                code.addCode(indexVariable);
                code.addCode(" = cellfun(@(x) isnan(x.Hour), ");
                code.addCode(code.getDateArray());
                code.addCode(", 'UniformOutput', false); % ");
                code.addCode(ImportToolUtils.getResourceString("CodeGen.findnonnumcellcol"));
                code.addCode("\n");
                code.addCode(code.getDatetimeColumnExclusionIndex());
                code.addCode(String.format(" = any([%1$s{:}]); %n", indexVariable));
                code.addCode(code.getDateArray());
                code.addCode((String.format("(:,%1$s) = []; %n", code.getDatetimeColumnExclusionIndex())));
            }
        }
    }

    /**
     * Joins the inherited AbstractSpreadsheetPath with "excludeColumnFcn".
     */
    public String getApplyFcn() {
        StringBuilder apply = new StringBuilder();
        apply.append(AbstractSpreadsheetPath);
        apply.append(".");
        apply.append("excludeColumnFcn");
        return apply.toString();
    }

    /**
     * Getter for string that should appear in excel sheets or other
     * spreadsheetlike environments.
     */
    public String toString() {
        return ImportToolUtils.getResourceString("RuleType.nonnumericcells");
    }
}
