/*
 * Parse rule that imports text columns as MATLAB categorical arrays, supplying the %C textscan
 * format and the importer functions that apply it. It adds no generated code of its own and has an
 * empty summary.
 */
package com.mathworks.mlwidgets.importtool;

import java.util.List;

public class CategoricalParsingRule extends ParseRule {
    
    public CategoricalParsingRule(){
        super();
        this.setID("datatypes.categorical");
    }

    /**
     * Categories need no decimal separator, so the getter returns null and the setter discards its
     * argument.
     */
    public String getDecimalSeparator() {
        return null;
    }

    public void setDecimalSeparator(String decSeparator) {
        // ignore
    }

    public String getTextscanFormat(){
        return "%C";
    }
    
    public SpreadsheetTableHeaderRenderer.SpreadsheetColumnTargetType getColumnTargetType(){
        return SpreadsheetTableHeaderRenderer.SpreadsheetColumnTargetType.CATEGORICAL_ARRAY;
    }
    
    /**
     * Rejects matrix, cell array and string array targets, and accepts every other target type,
     * including null.
     */
    public boolean isSupportedByTargetType(ImportClient.TargetType type){
        return (type != ImportClient.TargetType.MATRIX 
                && type != ImportClient.TargetType.CELLARRAY
                && type != ImportClient.TargetType.STRINGARRAY);
    }
    
    public String getApplyFcn(){
        return "internal.matlab.importtool.TextFileImporter.parseCategoricalFcn";
    }
    
    public String getStringApplyFcn(){
        return "internal.matlab.importtool.TextFileImporter.parseCategoricalFcnStrings";
    }
    
    public String getSummaryComment(){
        return "";
    }
    
    public void generateMatlabCode(List<WorksheetRule> importRules, GeneratedCode generatedCode){

    }

    public Object clone(){
        return new CategoricalParsingRule();
    }
    
}
