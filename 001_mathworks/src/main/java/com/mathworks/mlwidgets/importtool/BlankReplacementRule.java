/*
 * Import rule that replaces blank cells with a fixed number and emits matching MATLAB code.
 * generateMatlabCode writes a header comment and a mask-and-assign block over the raw cell array.
 * It adds a second block filling blank date cells with NaN only when a date rule follows and
 * datetimes are numeric.
 */
package com.mathworks.mlwidgets.importtool;

import java.util.List;

public class BlankReplacementRule extends WorksheetReplacementRule {
    
    public BlankReplacementRule(WorksheetRule copyRule){
        super(copyRule);
    }
    
    public static WorksheetRule.RuleType getRuleType() {
        return RuleType.REPLACE;
    }
    
    public BlankReplacementRule(){
        super();
    }
    
    public Object clone(){
        return new BlankReplacementRule(this);
    }
    
    public String getSummaryComment(){
        // The number is appended in Java double text, so a replacement of 0 appears as 0.0.
        return ImportToolUtils.getResourceString("codeGen.blankreplacesummary")+" "+Double.toString(getReplacementNumber());
    }
    
    public boolean codeGenUsesDates(){
        return false;
    }

    public boolean codeGenNeedsNaNConvert() {
        return true;
    }
    
    public void generateMatlabCode(List<WorksheetRule> importRules, GeneratedCode generatedCode){
        generatedCode.addCode("\n%% ");
        generatedCode.addCode(ImportToolUtils.getResourceString("CodeGen.replaceblankcell"));
        generatedCode.addCode(" ");
        generatedCode.addCode(Double.toString(fReplacementNumber));
        generatedCode.addCode("\n");
                        
        genReplacementCodeForVar(generatedCode, generatedCode.getRawCellArray(), fReplacementNumber);

        if(isRuleFollowedByDateRule(importRules, this)){
            if(generatedCode.isNumericDatetime()){
                genReplacementCodeForVar(generatedCode, generatedCode.getDateArray(), Double.NaN);
            }
        }
        // Flags on the shared GeneratedCode that blanks were handled, for both the raw and the
        // date branch.
        generatedCode.setBlanksExcluded(true);

    }
    
    /**
     * Emits two MATLAB lines: a logical mask of empty or all-space cells, then assignment of the
     * number into those cells, e.g. variable R with 0 yields R(<index>) = {0.0};.
     */
    private void genReplacementCodeForVar(GeneratedCode codeGen, String replacementVar, double replacementNumber){
        codeGen.addCode(codeGen.getReplacementIndex());
        codeGen.addCode(" = cellfun(@(x) isempty(x) || (ischar(x) && all(x==' ')),");
        codeGen.addCode(replacementVar);
        codeGen.addCode(");\n ");
        codeGen.addCode(replacementVar); 
        codeGen.addCode("(");
        codeGen.addCode(codeGen.getReplacementIndex());
        codeGen.addCode(") = {");
        // Infinite values go through WorksheetCellRenderer.formatDouble instead of
        // Double.toString's Infinity text, while NaN still uses Double.toString and prints NaN.
        if(Double.isInfinite(replacementNumber)){
            codeGen.addCode(WorksheetCellRenderer.formatDouble(replacementNumber));
        }else{
            codeGen.addCode(Double.toString(replacementNumber));
        }
        codeGen.addCode("}; % ");
        codeGen.addCode(ImportToolUtils.getResourceString("CodeGen.replaceblankcontent"));
        codeGen.addCode("\n");
    }

    public String getApplyFcn(){
        StringBuilder builder = new StringBuilder();
        builder.append(AbstractSpreadsheetPath);
        builder.append(".");
        builder.append("blankReplaceFcn");
        return builder.toString();
    }
    
    public String toString(){
        return ImportToolUtils.getResourceString("RuleType.blanks");
    }
}
