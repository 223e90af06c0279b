/*
 * Import rule that drops every column containing a blank cell and emits the equivalent MATLAB code
 * for the import script. generateMatlabCode builds a logical column mask over the raw cell array
 * and deletes those columns. When a date rule follows, it repeats the mask and deletion on the
 * date array, then flags blanks as handled on the shared GeneratedCode.
 */
package com.mathworks.mlwidgets.importtool;

import java.util.List;

/**
 * An implementation of WorksheetRule that excludes columns containing blank cells
 * from the target import data.
 */
public class BlankColumnExcludeRule extends WorksheetRule{

    @Override
    public RuleType getType() {
        return getRuleType();
    }
    public static RuleType getRuleType() {
        return RuleType.COLUMNEXCLUDE;
    }
    
    public Object clone(){
        return new BlankColumnExcludeRule();
    }
    
    /**
     * Generated code for this rule reads no date values but does require the NaN conversion step.
     */
    public boolean codeGenUsesDates(){
        return false;
    }

    public boolean codeGenNeedsNaNConvert() {
        return true;
    }

    public String getSummaryComment(){
        return ImportToolUtils.getResourceString("codeGen.blankcolexcludesummary");
    }
    
    public void generateMatlabCode(List<WorksheetRule> importRules, GeneratedCode generatedCode){
        // When this is true, the date array gets its own column mask and deletion below, in
        // addition to the raw cells.
        boolean followedByDateRule = isRuleFollowedByDateRule(importRules, this);
        generatedCode.addCode("\n%% ");
        generatedCode.addCode(ImportToolUtils.getResourceString("CodeGen.excludecol"));
        generatedCode.addCode("\n");
        generatedCode.addCode(generatedCode.getColumnExclusionIndex());
        // A cell is blank when it is empty or a char array of only spaces, and any(...,1) reduces
        // down each column, e.g. a 3x2 block with one blank at (2,1) gives mask [true false].
        generatedCode.addCode(" = any(cellfun(@(x) isempty(x) || (ischar(x) && all(x==' ')),");
        generatedCode.addCode(generatedCode.getRawCellArray());
        generatedCode.addCode("),1); % ");
        generatedCode.addCode(ImportToolUtils.getResourceString("CodeGen.findblankcellcol"));
        generatedCode.addCode("\n");
        generatedCode.addCode(generatedCode.getRawCellArray());
        generatedCode.addCode("(:,");
        generatedCode.addCode(generatedCode.getColumnExclusionIndex());
        generatedCode.addCode(") = [];\n");

        if(followedByDateRule){
            // Numeric datetimes sit in a cell array, so the same cellfun mask applies; otherwise
            // the mask is built from the anyBlankDates or blankDates variables referenced by name.
            if(generatedCode.isNumericDatetime()){
                generatedCode.addCode(generatedCode.getDatetimeColumnExclusionIndex());
                generatedCode.addCode(" = any(cellfun(@(x) isempty(x) || (ischar(x) && all(x==' ')),");
                generatedCode.addCode(generatedCode.getDateArray());
                generatedCode.addCode("),1); % ");
                generatedCode.addCode(ImportToolUtils.getResourceString("CodeGen.findblankcellcol"));
                generatedCode.addCode("\n");
            }else{
                // Check if we have only one column vector with blank dates
                if(getDatetimeColumnVectorPositions().size() == 1){
                    // With a single datetime column vector, any collapses its blank flags to one
                    // value; with several vectors, cellfun yields one flag per vector.
                    generatedCode.addCode(
                            String.format("%1$s = any(anyBlankDates);%n",
                                    generatedCode.getDatetimeColumnExclusionIndex()));
                }else{
                    generatedCode.addCode(
                            String.format("%1$s = cellfun(@(x) any(x), blankDates);%n",
                                    generatedCode.getDatetimeColumnExclusionIndex()));
                }
            }
            generatedCode.addCode(generatedCode.getDateArray());
            generatedCode.addCode("(:,");
            generatedCode.addCode(generatedCode.getDatetimeColumnExclusionIndex());
            generatedCode.addCode(") = [];\n");
        }
        generatedCode.setBlanksExcluded(true);
    }
    
    /**
     * Names the MATLAB function for this rule as AbstractSpreadsheetPath followed by a fixed
     * function name.
     */
    public String getApplyFcn(){
        StringBuilder builder = new StringBuilder();
        builder.append(AbstractSpreadsheetPath);
        builder.append(".");
        builder.append("blankExcludeColumnFcn");
        return builder.toString();
    }
    
    public String toString(){
        return ImportToolUtils.getResourceString("RuleType.blankcells");
    }
}
