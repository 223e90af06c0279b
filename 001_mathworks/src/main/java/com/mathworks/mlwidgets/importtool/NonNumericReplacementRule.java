/*
 * Replaces non-numeric cells with a user-chosen number by emitting MATLAB code that finds them
 * with cellfun and assigns the number into them. The private helper writes this find-and-assign
 * pair. It runs once for the raw cell array, and for numeric dates followed by a date rule it runs
 * again for the date array, this time with NaN.
 */
package com.mathworks.mlwidgets.importtool;

import java.util.List;

public class NonNumericReplacementRule extends WorksheetReplacementRule {

    public static RuleType getRuleType() {
        return RuleType.REPLACE;
    }

    public NonNumericReplacementRule(WorksheetRule rule) {
        super(rule);
    }

    public NonNumericReplacementRule() {
        super();
    }

    @Override
    public Object clone() {
        // Passes this rule to the copying constructor instead of building an empty rule.
        return new NonNumericReplacementRule(this);
    }

    public String getSummaryComment() {
        // Double.toString formats the number, so a replacement of 0 reads "0.0" in the summary.
        return ImportToolUtils.getResourceString("codeGen.nonnumreplacesummary") + " " + Double.toString(getReplacementNumber());
    }

    @Override
    public void generateMatlabCode(List<WorksheetRule> rules, GeneratedCode code) {
        code.addCode("\n%% ");
        code.addCode(ImportToolUtils.getResourceString("CodeGen.replacecolnonnumericrows"));
        code.addCode(" ");
        code.addCode(Double.toString(fReplacementNumber));
        code.addCode("\n");

        generateCodeForReplacement(rules, code, code.getRawCellArray(), fReplacementNumber, "CodeGen.replacenonnumcomment");
        if (WorksheetRule.isRuleFollowedByDateRule(rules, this)) {
            if (code.isNumericDatetime()) {
                // Date cells are reset to NaN rather than to the user's number, and the same
                // replacement index name is reused.
                generateCodeForReplacement(rules, code, code.getDateArray(), Double.NaN, "CodeGen.replacedatecomment");
            }
        }
    }

    private void generateCodeForReplacement(List<WorksheetRule> rules, GeneratedCode code, String dataArray, double replacementNumber, String replacementKey) {
        code.addCode(code.getReplacementIndex());

        if (WorksheetRule.rulesNeedNaNConvert(rules)) {
            // With NaN conversion by other rules, only type marks a cell; otherwise NaN cells are
            // replaced too, so {5, NaN, 'x'} marks the last two.
            code.addCode(" = cellfun(@(x) ~isnumeric(x) && ~islogical(x),");
        } else {
            code.addCode(" = cellfun(@(x) (~isnumeric(x) && ~islogical(x)) || isnan(x),");
        }
        code.addCode(dataArray);
        code.addCode("); % ");
        code.addCode(ImportToolUtils.getResourceString("CodeGen.findnonnumcell"));
        code.addCode("\n");

        code.addCode(dataArray);
        code.addCode("(");
        code.addCode(code.getReplacementIndex());
        code.addCode(") = {");
        // Double.toString would write an infinite value as "Infinity", so such values go through
        // WorksheetCellRenderer.formatDouble, while finite values and NaN use Double.toString.
        if (Double.isInfinite(replacementNumber)) {
            code.addCode(WorksheetCellRenderer.formatDouble(replacementNumber));
        } else {
            code.addCode(Double.toString(replacementNumber));
        }
        code.addCode("}; % ");
        code.addCode(ImportToolUtils.getResourceString(replacementKey));
        code.addCode("\n");
    }

    /**
     * Joins AbstractSpreadsheetPath with "nonNumericReplaceFcn".
     */
    public String getApplyFcn() {
        StringBuilder apply = new StringBuilder();
        apply.append(AbstractSpreadsheetPath);
        apply.append(".");
        apply.append("nonNumericReplaceFcn");
        return apply.toString();
    }

    /**
     * Getter for string that should appear in excel sheets or other
     * spreadsheetlike environments.
     *
     */
    public String toString() {
        return ImportToolUtils.getResourceString("RuleType.nonnumeric");
    }

}
