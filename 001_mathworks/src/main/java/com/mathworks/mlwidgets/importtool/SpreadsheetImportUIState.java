/*
 * Holds the spreadsheet import settings that go beyond the base UI state: column target types,
 * selected column intervals and count, sheet name, range strings, date formats and two testing
 * flags. Each value is stored and returned by plain accessors that keep the given reference
 * without copying. The testing-only setter converts one boolean per column into target types and
 * replaces any list set through the ordinary setter.
 */
package com.mathworks.mlwidgets.importtool;

import java.util.ArrayList;
import java.util.List;

/**
 * Class used to hold UI state.
 */
public class SpreadsheetImportUIState extends ImportUIState {

    // Column target types
    private List<SpreadsheetTableHeaderRenderer.SpreadsheetColumnTargetType> fSelectedColumnTargetTypes;

    /**
     * Nothing here checks that the intervals, the column count and the target-type list agree in
     * size; keeping them consistent is up to the callers.
     */
    private List<int[]> fSelectedColumnIntervals;
    private  int fSelectedColumnCount;
    private  String fSheetName;
    private String[][] fRangeArray;
    private boolean fIsRangeDefaultSelection;
    
    // Indicates whether the UI is undergoing testing.
    private boolean fIsTesting = false;  

    //  Indicates whether basic mode is undergoing testing.
    private boolean fIsBasicModeTesting = false;  
    
    // date formats
    private List<String> fDateFormats = null;

    public List<SpreadsheetTableHeaderRenderer.SpreadsheetColumnTargetType> getSelectedColumnTargetTypes() {
        return fSelectedColumnTargetTypes;
    }

    public void setSelectedColumnTargetTypes(List<SpreadsheetTableHeaderRenderer.SpreadsheetColumnTargetType> selectedColumnTargetTypes) {
        fSelectedColumnTargetTypes = selectedColumnTargetTypes;
    }
    
    /**
     * 
     * Sets the Selected column cell types. The input has a boolean[]
     * representing whether the type is cell (true) or numeric(false).
     * Conversion into column target types is done here.
     *  
     * @param selectedColumnCellTypes boolean array
     */   
    public void setSelectedColumnCellTypesForTesting(boolean[] selectedColumnCellTypes) {        
        // Builds a fresh list in input order, so index i of the result matches flag i; for example
        // {true, false} yields CELL_ARRAY then NUMERIC_ARRAY. An empty array gives an empty list,
        // and a null array throws NullPointerException in the loop.
        List<SpreadsheetTableHeaderRenderer.SpreadsheetColumnTargetType> selectedColumnTargetTypes =
                new ArrayList<SpreadsheetTableHeaderRenderer.SpreadsheetColumnTargetType>();
        
        for (boolean cellTypeFlag:selectedColumnCellTypes) {
            if (cellTypeFlag) {
                selectedColumnTargetTypes.add(SpreadsheetTableHeaderRenderer.SpreadsheetColumnTargetType.CELL_ARRAY);
            } else {
                selectedColumnTargetTypes.add(SpreadsheetTableHeaderRenderer.SpreadsheetColumnTargetType.NUMERIC_ARRAY);
            }
        }
        
        // Replaces the previous list outright rather than merging with it.
        fSelectedColumnTargetTypes = selectedColumnTargetTypes;        
    }          

    public List<int[]> getSelectedColumnIntervals() {
        return fSelectedColumnIntervals;
    }

    public void setSelectedColumnIntervals(List<int[]> selectedColumnIntervals) {
        this.fSelectedColumnIntervals = selectedColumnIntervals;
    }

    public int getSelectedColumnCount() {
        return fSelectedColumnCount;
    }

    public void setSelectedColumnCount(int selectedColumnCount) {
        this.fSelectedColumnCount = selectedColumnCount;
    }

    public void setSheetName(String sheetName) {
        this.fSheetName = sheetName;
    }

    public String getSheetName() {
        return fSheetName;
    }

    /**
     * The array is kept by reference, so later changes the caller makes to it show through
     * getRangeArray.
     */
    public void setRangeArray(String[][] rangeArray) {
        this.fRangeArray = rangeArray;
    }

    public String[][] getRangeArray() {
        return fRangeArray;
    }

    public boolean isRangeDefaultSelection() {
        return fIsRangeDefaultSelection;
    }

    public void setIsRangeDefaultSelection(boolean isRangeDefaultSelection) {
        this.fIsRangeDefaultSelection = isRangeDefaultSelection;
    }

    public boolean isBasicModeTesting() {
        return fIsBasicModeTesting;
    }

    public void setBasicModeTesting(boolean isBasicModeTesting) {
        this.fIsBasicModeTesting = isBasicModeTesting;
    }

    public boolean isTesting() {
        return fIsTesting;
    }

    public void setTesting(boolean isTesting) {
        this.fIsTesting = isTesting;
    }

    /**
     * The list stays null until this is called, so readers of getDateFormats must handle null.
     */
    public void setDateFormats(List<String> formats) {
        fDateFormats = formats;        
    }
    
    public List<String> getDateFormats() {
        return fDateFormats;
    }
}
