/*
 * Adapts the tabular object editor to dataset variables, serving row and column selection,
 * new-variable options and display formats. Row selection comes straight from the table. Column
 * selection goes through a proxy that is created once and reused. The proxy remaps requested
 * intervals through the table and builds its selection text from the table's selected indices.
 * Format reads and writes go to the shared table model fModel.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.widgets.spreadsheet.ISpreadsheetSelectionController;
import com.mathworks.widgets.spreadsheet.RangeSelectionModel;
import com.mathworks.widgets.spreadsheet.SpreadsheetUtils;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeListener;

/**
 * A Table object editor provider for a dataset (a component of the array editor MVC pattern).
 *
 */
public abstract class AbstractDatasetProvider extends TabularObjectEditorProvider implements ISpreadsheetSelectionController, VariableFormatSpecifier {

    /**
     * Stays null until the first call to getSpreadsheetColumnSelectionModel and is then reused, so
     * every caller gets the same proxy.
     */
    protected RangeSelectionModel fColSelectionModel;
    

    protected AbstractDatasetProvider(
	    TabularObjectTableModel model, 
	    AbstractDatasetTable table, 
	    TabularObjectPanel panel) {
	super(model, table, panel);
    }
    
    public RangeSelectionModel getSpreadsheetRowSelectionModel() {
	return this.getTable().getSpreadsheetRowSelectionModel();
    }

    /**
     * Creates the proxy on first call, wrapping whatever column selection model the table returns
     * at that moment. Later changes to the table's model are not picked up.
     */
    public RangeSelectionModel getSpreadsheetColumnSelectionModel() {
	if (fColSelectionModel == null) {
	    RangeSelectionModel colsTableColSelModel = this.getTable().getSpreadsheetColumnSelectionModel();
	    fColSelectionModel = new ColumnSelectionModelProxy(colsTableColSelModel);
	}
	return fColSelectionModel;
    }
    
    /**
     * Passes listener, limit and interval calls on to the table's own column selection model. It
     * changes only how the selection string is built and how incoming intervals are mapped.
     */
    protected class ColumnSelectionModelProxy implements RangeSelectionModel {

	protected final RangeSelectionModel fColSelModelFromTable;
	
	public ColumnSelectionModelProxy(RangeSelectionModel colSelModelFromTable) {
	    super();
	    fColSelModelFromTable = colSelModelFromTable;
	}
	
	public void addSelectionRangeListener(ChangeListener l) {
	    fColSelModelFromTable.addSelectionRangeListener(l);
	}

        /**
         * Reads the selected indices from the enclosing provider's table rather than from the
         * wrapped model, groups them into intervals and formats them. Returns an empty string when
         * there is no table.
         */
        public String getSelectionRangeString() {
            if (getTable() != null) {
                return SpreadsheetUtils.getSelectionString(SpreadsheetUtils.getSelectionIntervals(((AbstractDatasetTable)AbstractDatasetProvider.this.getTable()).getSelectedIndices()), -1);
            }
            else {
                return "";
            }
        }

	public int getSelectionUpperLimit() {
	    return fColSelModelFromTable.getSelectionUpperLimit();
	}

	public void removeSelectionRangeListener(ChangeListener l) {
	    fColSelModelFromTable.removeSelectionRangeListener(l);
	}

	/**
	 * Each entry is read as a pair [start, end] and must hold at least two elements. The table
	 * converts every pair, and the results keep the input's order and count before the wrapped
	 * model applies them together.
	 */
	public void setSelectionIntervals(List<int[]> ranges) {
	    List<int[]> updatedList = new ArrayList<int[]>(ranges.size());
	    for (int[] range : ranges) {
		int[] intervalToSet = ((AbstractDatasetTable)AbstractDatasetProvider.this.getTable()).getSelectionIntervalToSet(range[0], range[1]);
		updatedList.add(intervalToSet);
	    }
	    fColSelModelFromTable.setSelectionIntervals(updatedList);
	}
	
    }

    /**
     * Returns a new list on each call, in this order: dataset array, separate variables, numeric
     * array.
     */
    public List<INewVariableProvider.CreationParams> getCreationParamsForSelection() {
        List<INewVariableProvider.CreationParams> result = new ArrayList<INewVariableProvider.CreationParams>();
        result.add(INewVariableProvider.CreationParams.DATASET_ARRAY);
        result.add(INewVariableProvider.CreationParams.SEPARATE_VARS);
        result.add(INewVariableProvider.CreationParams.NUMERIC_ARRAY);
        return result;
    }
    
    public List<FormatToolsetSupplierFactory.FormatSupported> getSupportedFormats() {
        List<FormatToolsetSupplierFactory.FormatSupported> result = new ArrayList<FormatToolsetSupplierFactory.FormatSupported>();
        result.add(FormatToolsetSupplierFactory.FormatSupported.NUMERIC);
        result.add(FormatToolsetSupplierFactory.FormatSupported.DATETIME);
        return result;
    } 
        
    /**
     * Only format reaches the model; formatGroup does not change what is set.
     */
    public void setFormat(FormatToolsetSupplierFactory.FormatSupported formatGroup, String format) {
        fModel.setVariableFormat(format);
    }
    
    /**
     * Returns null when no model is attached; otherwise the model resolves the format for the
     * given class name.
     */
    public String getFormat(String className) {
        if (fModel != null) {
            return fModel.getVariableFormat(className);
        }
        return null;
    }
}
