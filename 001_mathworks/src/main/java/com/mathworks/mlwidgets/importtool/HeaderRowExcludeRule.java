/*
 * A worksheet rule that removes a single header row from imported data and reports itself as a
 * row-exclusion rule. Its code generation writes MATLAB that sets the row-exclusion index variable
 * to the stored row and deletes that row from the raw cell array. It deletes the row from the date
 * array too when a date rule follows this rule in the list. The row defaults to -1 until it is
 * set.
 */
package com.mathworks.mlwidgets.importtool;

import java.util.List;

/**
 * Delete the header row identified by fHeaderRow
 * 
 */
public class HeaderRowExcludeRule extends WorksheetRule {

    /**
     * The row number is written literally into the generated code; -1 means no row has been
     * chosen.
     */
    private int fHeaderRow = -1;
    
    public HeaderRowExcludeRule() {
        this(-1);
    }
    
    public HeaderRowExcludeRule(int headerRow) {
        fHeaderRow = headerRow;
    }
    
    public int getHeaderRow() {
        return fHeaderRow;
    }
    
    public void setHeaderRow(int headerRow) {
        fHeaderRow = headerRow;
    }

    @Override
    public RuleType getType() {
        return WorksheetRule.RuleType.ROWEXCLUDE;
    }

    @Override
    public String toString() {
        return ImportToolUtils.getResourceString("RuleType.headerrow");
    }

    public static RuleType getRuleType() {
        return WorksheetRule.RuleType.ROWEXCLUDE;
    }
    
    public String getSummaryComment() {
        return ImportToolUtils.getResourceString("codeGen.headerrowexcludesummary");
    }

    @Override
    public void generateMatlabCode(List<WorksheetRule> rules, GeneratedCode genCode) {
        // Checked before any code is emitted; it decides whether the date array must also lose the
        // row.
        boolean dateRulePresent = isRuleFollowedByDateRule(rules, this);
        genCode.addCode("\n%% "); //$NON-NLS-1$
        genCode.addCode(ImportToolUtils.getResourceString("CodeGen.excludeheader")); //$NON-NLS-1$
        genCode.addCode("\n"); //$NON-NLS-1$
        // For a row of 3 this emits a line of the form <index> = [ 3 ]; % <comment>, followed by
        // <raw>(<index>,:) = [];.
        genCode.addCode(genCode.getRowExclusionIndex());
        genCode.addCode(" = [ "); //$NON-NLS-1$
        genCode.addCode(String.valueOf(fHeaderRow));
        genCode.addCode(" ]; % "); //$NON-NLS-1$
        genCode.addCode(ImportToolUtils.getResourceString("CodeGen.findheaderrow")); //$NON-NLS-1$
        genCode.addCode("\n"); //$NON-NLS-1$
        genCode.addCode(genCode.getRawCellArray());
        genCode.addCode("("); //$NON-NLS-1$
        genCode.addCode(genCode.getRowExclusionIndex());
        genCode.addCode(",:) = [];\n"); //$NON-NLS-1$
        // The date array is trimmed by the same index, so its rows stay aligned with the raw cell
        // array.
        if (dateRulePresent) {
            genCode.addCode(genCode.getDateArray());
            genCode.addCode("("); //$NON-NLS-1$
            genCode.addCode(genCode.getRowExclusionIndex());
            genCode.addCode(",:) = [];\n"); //$NON-NLS-1$
        }
    }

    @Override
    public Object clone() {
        // The copy carries only the header row number.
        return new HeaderRowExcludeRule(fHeaderRow);
    }

    @Override
    public boolean codeGenUsesDates() {
        return false;
    }

    @Override
    public String getApplyFcn() {
        StringBuilder strBuild = new StringBuilder();
        // Builds the inherited spreadsheet path followed by .headerExcludeRowFcn.
        strBuild.append(AbstractSpreadsheetPath); 
        strBuild.append("."); //$NON-NLS-1$
        strBuild.append("headerExcludeRowFcn"); //$NON-NLS-1$
        return strBuild.toString();
    }

    @Override
    public boolean codeGenNeedsNaNConvert() {
        return true;
    }

}
