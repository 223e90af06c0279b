package com.mathworks.mlwidgets.importtool;

/**
 * Interface to monitor and react to changes in the spreadsheet selection data.
 */
public interface WorksheetSelectionListener {

    /**
     * Propagates selection data based on the current selection with the 
     * requested type.
     * 
     * @param data the requested data type
     */
	void selectedDataChanged(String data);
	
    /**
     * Propagates selection data based on the current selection with the 
     * requested type. This method takes as input a boolean value indicating if
     * the outputVariableName of the column should also be updated with the 
     * selected type.
     * 
     * @param data the requested data type
     * @param setOutputVariableName set the outputVariableName based on the selection
     */
	void selectedDataChanged(String data, boolean setOutputVariableName);

	
    /**
     * Propagates selection data type information based on the current selection.
     * 
     * @param data the selected data type
     */
	void temporarySelectionDataChanged(String data);
	
}
