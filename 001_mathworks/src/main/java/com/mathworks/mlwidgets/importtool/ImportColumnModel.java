package com.mathworks.mlwidgets.importtool;

import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.spreadsheet.SpreadsheetColumnModel;

import javax.swing.table.TableColumn;

public class ImportColumnModel extends SpreadsheetColumnModel{
    private ParseRule fDefaultParseRule;
    private DateParsingRule[] fDefaultDateParseRules;

    public ImportColumnModel(int numColumns) {
        this(numColumns, null, null);
    }

    public ImportColumnModel(int numColumns, ParseRule defaultRule, DateParsingRule [] defaultDateRules){
        super(numColumns);
        fDefaultParseRule = defaultRule;
        fDefaultDateParseRules = defaultDateRules;
    }

    /**
     * call the initializer with the new # of columns and recompute
     * the lengths
     * @param numColumns
     */
    void init(int numColumns, ParseRule defaultRule, DateParsingRule [] defaultDateRules) {
    	// clear() must run after the count and rules are updated, because the columns it rebuilds
    	// read them.
    	fColumnCount = numColumns;
    	fDefaultParseRule = defaultRule;
                fDefaultDateParseRules = defaultDateRules;
    	clear();
    }

    /**
     * custom importer method to update the column properties
     * Set the header value to a header named "VarName" followed by the 1-based model index
     * setPreferredWidth()
     * @param column the TableColumn that is being updated
     */
    protected void updateColumnProperties(TableColumn column) {
        // Header names are 1-based: model index 0 gets "VarName1".
        TextTableHeaderRenderer.TextImportDataHeader headerData = new TextTableHeaderRenderer.TextImportDataHeader(column.getModelIndex(), "VarName" + (column.getModelIndex() + 1), fDefaultParseRule, fDefaultDateParseRules);
        column.setHeaderValue(headerData);
        // Preferred width is scaled for screen resolution each time the properties are updated.
        column.setPreferredWidth(ResolutionUtils.scaleSize(column.getPreferredWidth()));
    }

}
