package com.mathworks.mlwidgets.importtool;


import java.util.ArrayList;
import java.util.List;

/**
 * Holds the row and column selection as two independent interval models; the selection is their
 * cross product.
 */
public class ImportSelectionManager {
	//Selection models
	protected volatile IntervalSelectionModel fRowSelectionModel;
	protected volatile IntervalSelectionModel fColumnSelectionModel;

	protected ImportTable fTable;
	
	/**
	 * ImportSelectionManager constructor.
	 */
	ImportSelectionManager(ImportTable table){
		
		this.fTable = table;
		
		// Row/ColumnSelectionModel
		fRowSelectionModel = new IntervalSelectionModel();
		fColumnSelectionModel = new IntervalSelectionModel();		
	}
	
	/**
	 * Has nothing to release.
	 */
	void cleanup(){
	}

	/**
	 * set the selection interval for the model
	 * 
	 * @param rowMin
	 *            The row minimum
	 * @param rowMax
	 *            The row maximum
	 * @param colMin
	 *            The column minimum
	 * @param colMax
	 *            The column maximum
	 */
	void setSelection(int rowMin, int rowMax, int colMin, int colMax) {
		fRowSelectionModel.setSelectionInterval(rowMin, rowMax);
		fColumnSelectionModel.setSelectionInterval(colMin, colMax);
	}

	/**
	 * return the selected cell count
	 * 
	 * @return The number of selected cell
	 */
	int getSeletedCellCount() {
		// Cross product of the two models: 3 selected rows and 4 selected columns give 12 cells.
		return fRowSelectionModel
				.getSelectionCount()
				* fColumnSelectionModel.getSelectionCount();
	}	
	
	/**
	 * 
	 * @return an int array in which the first element is the selected row count
	 * and the second one is the selected column count
	 */
	int[] getSelectionSizeAfterExclusion() {
		// Excluded rows and columns are subtracted only when the count is zero or more; a negative
		// count leaves the raw selection count.
		int excludedRowCount = getExcludedRowCount();
		int selectedRowCount = 0;
		if (excludedRowCount >= 0) {
			selectedRowCount = fRowSelectionModel
			.getSelectionCount()
			- excludedRowCount;
		} else {
			selectedRowCount = fRowSelectionModel
			.getSelectionCount();
		}
		
		int excludedColumnCount = getExcludedColumnCount();
		int selectedColumnCount = 0;
		if (excludedColumnCount >= 0) {
			selectedColumnCount = fColumnSelectionModel
			.getSelectionCount()
			- excludedColumnCount;
		} else {
			selectedColumnCount = fColumnSelectionModel
			.getSelectionCount();
		}
		
		return new int[] {selectedRowCount, selectedColumnCount};
	}

	/**
	 * @return the row selection model
	 */
	IntervalSelectionModel getRowSelectionModel() {
		return this.fRowSelectionModel;
	}

	/**
	 * @return the column selection model
	 */
	IntervalSelectionModel getColumnSelectionModel() {
		return this.fColumnSelectionModel;
	}
	
	/**
	 * 
	 * @return the number of the excluded columns
	 */
	protected int getExcludedColumnCount() {
		// Returns 0 without asking the model when no COLUMNEXCLUDE rule exists, so the model is
		// only queried when a rule could exclude something.
		boolean isColumnExcludeRule = false; 
		List<WorksheetRule> rules = fTable.getWorksheetTableModel().getWorksheetRules();
		for (WorksheetRule rule : rules) {
			if (rule.getType() == WorksheetRule.RuleType.COLUMNEXCLUDE) {
				isColumnExcludeRule = true;
				break;
			}
		}

		if (!isColumnExcludeRule) {
			return 0;
		} else {
			return fTable.getWorksheetTableModel().getExcludedColumnCount(fRowSelectionModel, 
					fColumnSelectionModel);
		}
	}
	
	/**
	 * 
	 * @return return the number of the excluded rows
	 */
	protected int getExcludedRowCount() {
		// Returns 0 without asking the model when no ROWEXCLUDE rule exists.
		boolean isRowExcludeRule = false; 
		List<WorksheetRule> rules = fTable.getWorksheetTableModel().getWorksheetRules();
		for (WorksheetRule rule : rules) {
			if (rule.getType() == WorksheetRule.RuleType.ROWEXCLUDE) {
				isRowExcludeRule = true;
				break;
			}
		}

		if (!isRowExcludeRule) {
			return 0;
		} else {
			return fTable.getWorksheetTableModel().getExcludedRowCount(fRowSelectionModel, 
					fColumnSelectionModel);
		}
	}
	/**
	 * @return The spreadsheet address for the selection range(s). For example,"A1:B2,D5:G7'
	 */
	String getSelectedRange() {
		StringBuilder result = new StringBuilder();
		for (String s : getSelectedRanges()) {
			result.append(s);
			result.append(",");
		}
		// Drops the trailing comma; with no ranges the result is the empty string.
		if (result.length() >=1){
			return result.substring(0, result.length() - 1);
		} else {
			return "";
		}
	}

	/**
	 * @return spreadsheet address for the selection range(s) in list form. For example,"A1:B2,D5:G7' 
	 * would return in a list with two items: [A1:B2,D5:G7]
	 */
	List<String> getSelectedRanges() {
		// One range per row interval and column interval pair, so 2 row intervals and 3 column
		// intervals give 6 ranges.
		List<String> result = new ArrayList<String>();
		List<int[]> selectedRowIntervals = fRowSelectionModel
				.getSelectedIntervals();
		List<int[]> selectedColIntervals = fColumnSelectionModel
				.getSelectedIntervals();
		for (int[] interval : selectedRowIntervals) {
			for (int[] interval1 : selectedColIntervals) {
				int rowMin = interval[0];
				int rowMax = interval[1];
				int colMin = interval1[0];
				int colMax = interval1[1];
				//in case there is no column selection interval, the table's selected columns are used. 
				if (colMin == -1 || colMax == -1) {
					// Get the start and end positions(the selected columns can be a non continuous range)
					int[] selectedCols = fTable.getSelectedColumns();
					// Throws if the table has no selected columns either.
					colMin = selectedCols[0];
					colMax = selectedCols[selectedCols.length - 1];
				}
				// Indices are zero based here and Excel ranges are one based, so row 0 and column
				// 0 become A1.
				String range = ImportToolUtils.toExcelRange(rowMin + 1, rowMax + 1,
						colMin + 1, colMax + 1);
				result.add(range);
			}
		}
		return result;
	}

	
	/**
	 * 
	 * @return The spreadsheet address for the selection range(s) in string box form. For example,"A1:B2,D5:G7'
	 * would return in a {{A1:B2,D5:G7}}
	 */
	String[][] getSelectedRangeArray() {
		// Rows come from the table after rules are applied, while columns come from the raw column
		// model, unlike getSelectedRanges.
		List<int[]> selectedRowIntervals = fTable.getSelectedRowsAfterRules();
		List<int[]> selectedColIntervals = fColumnSelectionModel.getSelectedIntervals();
		String[][] result = new String[selectedRowIntervals.size()][selectedColIntervals.size()];
		for (int c = 0; c < selectedRowIntervals.size(); c++) {
			for (int p=0;p<selectedColIntervals.size();p++){
				String range = ImportToolUtils.toExcelRange(selectedRowIntervals.get(c)[0] + 1, selectedRowIntervals.get(c)[1] + 1, selectedColIntervals.get(p)[0] + 1, selectedColIntervals.get(p)[1] + 1);
				result[c][p]=range;
			}
		}
		return result;
	}
	
	/**
	 * Returns whether the selection is empty
	 * 
	 * @return true if empty selection
	 */
	boolean isSelectionEmpty(){
		 // Empty when either dimension has no selection.
		 return fRowSelectionModel
		.getSelectionCount()
		* fColumnSelectionModel.getSelectionCount() == 0;
	}
	
	
}
