/*
 * Describes an import-tool worksheet rule of CONVERT type that replaces text cells holding dates
 * with their converted date values. It emits MATLAB code that does this conversion, names the
 * MATLAB function that applies it, and supplies a fixed label as its editor.
 */
package com.mathworks.mlwidgets.importtool;

import com.mathworks.mwswing.MJLabel;

import java.awt.Component;
import java.util.List;

import javax.swing.BorderFactory;

public class DateConversionRule extends WorksheetRule {
    protected double fReplacementNumber;
    
    public WorksheetRule.RuleType getType() {
        return WorksheetRule.RuleType.CONVERT;
    }
    
    /**
     * Static twin of getType, so the rule type can be read without an instance.
     */
    public static WorksheetRule.RuleType getRuleType() {
        return WorksheetRule.RuleType.CONVERT;
    }
    
    @Override
    public Object clone() {
        // Builds a new instance rather than calling super.clone, so only fReplacementNumber
        // carries over to the copy.
        DateConversionRule rule = new DateConversionRule();
        rule.fReplacementNumber = fReplacementNumber;
        return rule;
    }

    public String getSummaryComment() {
        return ImportToolUtils.getResourceString("codeGen.dateconvertsummary");
    }

    public boolean codeGenUsesDates() {
        return true;
    }

    @Override
    public void generateMatlabCode(List<WorksheetRule> updatedRules,
            GeneratedCode code) {
        code.addCode("\n%% ");
        code.addCode(ImportToolUtils.getResourceString("CodeGen.dateconvertheading")); 
        code.addCode("\n");
        // Marks cells whose date-array value differs from the raw value (NaNs count as equal) and
        // whose raw value is a char array, so numeric cells are left untouched.
        code.addCode(code.getReplacementIndex());
        code.addCode(" = ~cellfun(@isequalwithequalnans,");
        code.addCode(code.getDateArray());
        code.addCode(",");
        code.addCode(code.getRawCellArray());
        code.addCode(") & cellfun('isclass',");
        code.addCode(code.getRawCellArray());
        code.addCode(",'char'); % ");
        code.addCode(ImportToolUtils.getResourceString("codeGen.exceldates")); 

        code.addCode("\n");
        // Copies the date-array values into the raw cells at exactly the marked positions.
        code.addCode(code.getRawCellArray());
        code.addCode("(");
        code.addCode(code.getReplacementIndex());
        code.addCode(") = ");
        code.addCode(code.getDateArray());
        code.addCode("(");
        code.addCode(code.getReplacementIndex());
        code.addCode(");\n");
    }

    @Override
    public String getApplyFcn() {
        StringBuilder fstr = new StringBuilder();
        // Qualifies the function name with the inherited path, joined by a dot.
        fstr.append(AbstractSpreadsheetPath);
        fstr.append(".");
        fstr.append("excelDateFunctionFcn");
        return fstr.toString();
    }

    @Override
    public String toString() {
        return ImportToolUtils.getResourceString("RuleType.dates");
    }

    @Override
    Component getEditor() {
        // The editor is a read-only label with a small left inset and no input fields.
        MJLabel rTypeLabel = new MJLabel("datenum");
        rTypeLabel.setBorder(BorderFactory.createEmptyBorder(0,3,0,0));
        return rTypeLabel;
    }
}
