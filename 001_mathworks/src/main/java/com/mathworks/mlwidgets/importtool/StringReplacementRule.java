/*
 * Builds a worksheet rule that finds cells whose text equals a target string, or matches it as a
 * wildcard pattern when it holds '*' or '?', and replaces them with a number. The target string
 * lives here, while the replacement number and the next-rule chaining come from the parent class.
 * generateMatlabCode emits MATLAB that first builds a logical index over the raw cell array and
 * then assigns the number to those cells.
 */
package com.mathworks.mlwidgets.importtool;

import java.util.List;

public class StringReplacementRule extends WorksheetReplacementRule {

    private String fTargetString;

    public StringReplacementRule(WorksheetRule nextRule) {
        super(nextRule);
    }

    public StringReplacementRule() {
    }
    
    public static RuleType getRuleType() {
        return RuleType.REPLACE;
    }
    
    @Override
    public String getSummaryComment() {
        // With target "NA" and replacement 0 this yields the resource text followed by " NA->0.0".
        return ImportToolUtils.getResourceString("codeGen.stringreplacesummary") + " " + getTargetString() + "->" + Double.toString(getReplacementNumber());
    }

    @Override
    public Object clone() {
        // The copy is built through the chaining constructor with this rule as its argument, then
        // given the same target string.
        StringReplacementRule newObj = new StringReplacementRule(this);
        newObj.setTargetString(getTargetString());
        return newObj;
    }

    public void setTargetString(String targetString) {
        this.fTargetString = targetString;
    }

    public String getTargetString() {
        return fTargetString;
    }

    @Override
    public void generateMatlabCode(List<WorksheetRule> rules, GeneratedCode code) {
        // Generate comment
        code.addCode("\n%% ");
        code.addCode(ImportToolUtils.getResourceString("CodeGen.replacespecified"));
        code.addCode(" ");
        code.addCode(Double.toString(fReplacementNumber));
        code.addCode("\n");
        // Find the cells matching the target string
        if (fTargetString.matches(".*\\*.*") || fTargetString.matches(".*\\?.*")) { // Wildcard
            code.addNewVariableName("regexpString");
            code.addCode("regexpString = regexptranslate('wildcard','");
            code.addCode(fTargetString.replaceAll("'","''"));
            code.addCode("');\n");
        
            code.addCode(code.getReplacementIndex());
            code.addCode(" = cellfun(@(x) ischar(x) && isequal(regexp(x,regexpString,'once'),1),");
        } else {
            code.addCode(code.getReplacementIndex());
            code.addCode(" = cellfun(@(x) ischar(x) && strcmp(x,'");
            code.addCode(fTargetString.replaceAll("'","''"));
            code.addCode("'),");
        }
        code.addCode(code.getRawCellArray());
        code.addCode("); % ");
        code.addCode(ImportToolUtils.getResourceString("CodeGen.findnonnumcell"));
        code.addCode("\n");

        code.addCode(code.getRawCellArray());
        code.addCode("(");
        code.addCode(code.getReplacementIndex());
        code.addCode(") = {");
        // Replacement number
        if (Double.isInfinite(fReplacementNumber)) {
            code.addCode(WorksheetCellRenderer.formatDouble(fReplacementNumber));
        } else {
            code
                    .addCode(Double
                            .toString(fReplacementNumber));
        }
        code.addCode("}; % ");
        code.addCode(ImportToolUtils.getResourceString("CodeGen.replacenonnumcomment"));
        code.addCode("\n");

    }
    
    @Override
    public String getApplyFcn() {
        StringBuilder source = new StringBuilder();
        // Yields the parent's spreadsheet path followed by ".stringReplaceFcn".
        source.append(AbstractSpreadsheetPath);
        source.append(".");
        source.append("stringReplaceFcn");
        return source.toString();
    }

    // Unused; always returns null.
    static Object getTargetType() {
        return null;
    }

    @Override
    public String toString() {
        return fTargetString;
    }
}
