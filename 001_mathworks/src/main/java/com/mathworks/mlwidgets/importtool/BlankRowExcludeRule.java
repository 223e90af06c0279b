/*
 * Import rule that removes every row holding a blank cell and emits MATLAB code doing the same.
 * generateMatlabCode first builds a row mask whose source depends on whether a date rule follows
 * and whether only datetimes are selected. It then deletes the masked rows from the raw cells,
 * from the cell vectors when used, and from the date data.
 */
package com.mathworks.mlwidgets.importtool;

import java.util.List;

/**
 * An implementation of WorksheetRule that excludes empty rows from the 
 * target import data.
 */
public class BlankRowExcludeRule extends WorksheetRule {
    
    public RuleType getType() {
        return getRuleType();
    }
    
    public static RuleType getRuleType() {
        return RuleType.ROWEXCLUDE;
    }
    
    public Object clone(){
        return new BlankRowExcludeRule();
    }
    
    public String getSummaryComment(){
        return ImportToolUtils.getResourceString("codeGen.blankrowexcludesummary");
    }
    
    public boolean codeGenUsesDates(){
        return false;
    }

    public boolean codeGenNeedsNaNConvert() {
        return true;
    }
    
    public void generateMatlabCode(List<WorksheetRule> importRules, GeneratedCode codeGen){
        final boolean followedByDateRule = isRuleFollowedByDateRule(importRules, this);
        codeGen.addCode("\n%% ");
        codeGen.addCode(ImportToolUtils.getResourceString("CodeGen.excluderow"));
        codeGen.addCode("\n");
        codeGen.addCode(codeGen.getRowExclusionIndex());
        // There are three mask sources: with a following date rule and only datetimes selected,
        // only date blanks count; with a date rule and other columns, raw and date blanks are
        // OR-ed; otherwise only raw cells count.
        if(followedByDateRule && isOnlyDatetimesSelected()){
            if(codeGen.isNumericDatetime()){
                // any(...,2) reduces across each row, e.g. a row {1, '  '} is marked because its
                // second cell is all spaces.
                codeGen.addCode(" = any(cellfun(@(x) isempty(x) || (ischar(x) && all(x==' ')),");
                codeGen.addCode(codeGen.getDateArray());
                codeGen.addCode("),2); % ");
            }else{
                // Non-numeric datetimes reuse the anyBlankDates variable named in the emitted code
                // instead of a cellfun scan.
                codeGen.addCode(" = anyBlankDates; % ");
            }
        } else if(followedByDateRule){
            codeGen.addCode(" = any(cellfun(@(x) isempty(x) || (ischar(x) && all(x==' ')),");
            codeGen.addCode(codeGen.getRawCellArray());
            codeGen.addCode("),2) | ");
            if(codeGen.isNumericDatetime()){
                codeGen.addCode("any(cellfun(@(x) isempty(x) || (ischar(x) && all(x==' ')),");
                codeGen.addCode(codeGen.getDateArray());
                codeGen.addCode("),2); % ");
            }else{
                codeGen.addCode(" anyBlankDates; %");
            }    

        }else{
            codeGen.addCode(" = any(cellfun(@(x) isempty(x) || (ischar(x) && all(x==' ')),");
            codeGen.addCode(codeGen.getRawCellArray());
            codeGen.addCode("),2); % ");
        }
        codeGen.addCode(ImportToolUtils.getResourceString("CodeGen.findblankcellrow"));
        codeGen.addCode("\n");
        
        // Every array is cut with the same row index after the mask is built, so rows stay aligned
        // across raw cells, cell vectors and dates.
        generateExcludeRows(codeGen, codeGen.getRawCellArray());
        if(codeGen.usesCellVectors()){
            generateExcludeRows(codeGen, codeGen.getCellVectors());
        }
        if(followedByDateRule){
            if(codeGen.isNumericDatetime()){
                generateExcludeRows(codeGen, codeGen.getDateArray());
            }else{
                // Remove the excluded rows from each of the date arrays
                codeGen.addCode(String.format("%1$s = cellfun(@(x) x(~I,:),%1$s,'UniformOutput',false);%n",
                        codeGen.getDateArray()));
            }
        }
        codeGen.setBlanksExcluded(true);
    }

    /**
     * Emits an id(<index>,:) = []; line that deletes the masked rows from the named variable.
     */
    private static void generateExcludeRows(GeneratedCode codeGen, String id){
        codeGen.addCode(id);
        codeGen.addCode("(");
        codeGen.addCode(codeGen.getRowExclusionIndex());
        codeGen.addCode(",:) = [];\n");
    }
    
    public String getApplyFcn(){
        StringBuilder builder = new StringBuilder();
        builder.append(AbstractSpreadsheetPath);
        builder.append(".");
        builder.append("blankExcludeRowFcn");
        return builder.toString();
    }
    
    public String toString(){
        return ImportToolUtils.getResourceString("RuleType.blankcells");
    }
}
