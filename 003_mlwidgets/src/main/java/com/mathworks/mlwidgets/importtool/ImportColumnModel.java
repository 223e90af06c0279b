package com.mathworks.mlwidgets.importtool;

import com.mathworks.widgets.spreadsheet.SpreadsheetColumnModel;

import javax.swing.table.TableColumn;

/**
 * The ImportColumnModel is used in the ImportTool to provide extended
 * functionality for columns above and beyond the base implementation provided
 * by {@link SpreadsheetColumnModel}
 *
 */
public class ImportColumnModel extends SpreadsheetColumnModel {

    private DateParsingRule[] fDefaultDateParseRules;
    private ParseRule fDefaultParseRule;
	
    /**
     * Create an empty ImportColumnModel with specified column count
     * Different from SpreadSheetColumnModel, it still allows specified
     * column number
     * @param columnCount
     */
    public ImportColumnModel(int columnCount) {
        this(columnCount, null, null);
    }
 
    public ImportColumnModel(int columnCount, ParseRule defaultParseRule, DateParsingRule[] dateParseRules) {
    	super(columnCount);
    	fDefaultParseRule = defaultParseRule;
    	fDefaultDateParseRules = dateParseRules;
 
    }
    
    void init(int colCount, ParseRule defaultParseRule, DateParsingRule[] dateParseRules) {
    	// Resets the column count and default rules, then clears the columns so they are rebuilt
    	// with the new rules.
    	fColumnCount = colCount;
    	fDefaultParseRule = defaultParseRule;
    	fDefaultDateParseRules = dateParseRules;
    	clear();
    }
    
    @Override
    protected void updateColumnProperties(TableColumn aColumn) {
    	// Header names are 1-based, so model column 0 gets the name "VarName1".
    	aColumn.setHeaderValue(new TextTableHeaderRenderer.TextImportDataHeader(aColumn.getModelIndex(), "VarName"+(aColumn.getModelIndex()+1), fDefaultParseRule, fDefaultDateParseRules));
    }
    
    
   
}
