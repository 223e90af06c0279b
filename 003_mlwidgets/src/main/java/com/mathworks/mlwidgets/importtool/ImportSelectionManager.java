/*
 * Tracks the import table's current selection as two independent interval models, one for rows and
 * one for columns. Both are created once in the constructor and handed out to callers that change
 * them. A selected cell is any pairing of a selected row with a selected column, so cell counts
 * multiply, and range lists cross every row interval with every column interval through
 * ImportToolUtils.toExcelRange. Exclusion counts first look for a matching exclude rule in the
 * table's worksheet rules and only then ask the worksheet model.
 */
package com.mathworks.mlwidgets.importtool;

import com.mathworks.widgets.spreadsheet.IntervalSelectionModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides data about current selection and what rules are applied on it.
 * 
 */
public class ImportSelectionManager {
	protected volatile IntervalSelectionModel fRowSelectionModel;

	protected volatile IntervalSelectionModel fColumnSelectionModel;

	protected ImportTable fTable;
	
	ImportSelectionManager(ImportTable table) {
		fTable = table;
		fRowSelectionModel = new IntervalSelectionModel();
		fColumnSelectionModel = new IntervalSelectionModel();
	}
	
	/**
	 * Sets the row and column selection intervals
	 */
	void setSelection(int rowStart, int rowEnd, int colStart, int colEnd) {
	    fRowSelectionModel.setSelectionInterval(rowStart, rowEnd);
	    fColumnSelectionModel.setSelectionInterval(colStart, colEnd);
	}
	/**
	 * Returns the number of cells selected (accounting for multiple selections)
	 * @return
	 */
	int getSeletedCellCount() {
	    // Example: rows 2 to 4 (3 rows) and columns 0 to 1 (2 columns) give 6 cells; if either
	    // count is zero the result is 0.
	    return fRowSelectionModel.getSelectionCount()*fColumnSelectionModel.getSelectionCount();
	}
	/**
	 * Returns {rows, columns}; an excluded count is subtracted only when positive, so 10 selected
	 * rows with 2 excluded give 8, while 0 excluded leaves the raw count.
	 */
	int[] getSelectionSizeAfterExclusion() {
		int rowCount;
		int deltaRow = getExcludedRowCount();
		if (deltaRow >0) {
			rowCount = fRowSelectionModel.getSelectionCount() - deltaRow;
		} else {
			rowCount = fRowSelectionModel.getSelectionCount();
		}
		int colCount;
		int deltaCol = getExcludedColumnCount();
		if (deltaCol > 0) {
			colCount = fColumnSelectionModel.getSelectionCount() - deltaCol;
		} else {
			colCount = fColumnSelectionModel.getSelectionCount();
		}
		return new int[]{rowCount, colCount};
	}
	IntervalSelectionModel getRowSelectionModel() {
		return fRowSelectionModel;
	}

	IntervalSelectionModel getColumnSelectionModel() {
		return fColumnSelectionModel;
	}

	/**
	 * Returns 0 without asking the worksheet model unless at least one COLUMNEXCLUDE rule exists;
	 * the row version below works the same way with ROWEXCLUDE.
	 */
	protected int getExcludedColumnCount() {
	    boolean hasExcludeColRule = false;
		List<WorksheetRule> allRules = fTable.getWorksheetTableModel().getWorksheetRules();
		for (WorksheetRule aRule : allRules) {
			if (aRule.getType() == WorksheetRule.RuleType.COLUMNEXCLUDE) {
				hasExcludeColRule = true;
				break;
			}
		}
		if (!hasExcludeColRule) {
			return 0;
		}
		return fTable.getWorksheetTableModel().getExcludedColumnCount(fRowSelectionModel, fColumnSelectionModel);
	}
	protected int getExcludedRowCount() {
	    boolean hasExcludeRowRule = false;
		List<WorksheetRule> allRules = fTable.getWorksheetTableModel().getWorksheetRules();
		for (WorksheetRule aRule : allRules) {
			if (aRule.getType() == WorksheetRule.RuleType.ROWEXCLUDE) {
				hasExcludeRowRule = true;
				break;
			}
		}
		if (!hasExcludeRowRule) {
			return 0;
		}
		return fTable.getWorksheetTableModel().getExcludedRowCount(fRowSelectionModel, fColumnSelectionModel);
	}

	/**
	 * Joins every range from getSelectedRanges with commas and drops the trailing comma, returning
	 * an empty string when there are no ranges.
	 */
	String getSelectedRange() {
		StringBuilder range = new StringBuilder();
		for (String str : getSelectedRanges()) {
			range.append(str).append(",");
		}
		if (range.length() >= 1) {
			return range.substring(0, range.length() - 1);
		} else {
			return "";
		}
	}

	List<String> getSelectedRanges() {
		List<String> selectedRangesStrings = new ArrayList<String>();
		List<int[]> rowIntervals = (List<int[]>) (List) fRowSelectionModel.getSelectedIntervals();
		List<int[]> colIntervals = (List<int[]>) (List) fColumnSelectionModel.getSelectedIntervals();
		for (int[] rowInt : rowIntervals) {
			for (int[] colInt : colIntervals) {
				// Intervals are 0-based inclusive pairs and toExcelRange takes 1-based values, so
				// row interval {0,4} with column interval {1,2} becomes B1:C5.
				String selRangeString = ImportToolUtils.toExcelRange(rowInt[0] + 1, rowInt[1] + 1, colInt[0] + 1, colInt[1] + 1);
				selectedRangesStrings.add(selRangeString);
			}
		}
		return selectedRangesStrings;
	}


    String[][] getSelectedRangeArray() {
        // Rows come from the table after its rules are applied rather than from the row selection
        // model, while columns still come from the column model; the grid is indexed [row
        // interval][column interval].
        List<int[]> rowIntervals = (List<int[]>) (List) fTable.getSelectedRowsAfterRules();
        List<int[]> colIntervals = (List<int[]>) (List) fColumnSelectionModel.getSelectedIntervals();
        String[][] selectionRange = new String[rowIntervals.size()][colIntervals.size()];
        for (int rowIterator = 0; rowIterator < rowIntervals.size(); rowIterator++) {
            for (int colIterator = 0; colIterator < colIntervals.size(); colIterator++) {
                String selRangeString = ImportToolUtils.toExcelRange(rowIntervals.get(rowIterator)[0] + 1, rowIntervals.get(rowIterator)[1] + 1,
                        colIntervals.get(colIterator)[0] + 1, colIntervals.get(colIterator)[1] + 1);
                selectionRange[rowIterator][colIterator] = selRangeString;
            }

        }
        return selectionRange;
    }
    
	boolean isSelectionEmpty() {
	    int cellCount = fRowSelectionModel.getSelectionCount()*fColumnSelectionModel.getSelectionCount();
		return cellCount == 0;    
    }
	
    void cleanup() {
        
    }
}
