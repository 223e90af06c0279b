/*
 * A dataset-specific table that installs a DatasetDataProxy, reads variable metadata under the
 * "Units" and "VarDescription" properties, and builds MATLAB expressions that convert the current
 * selection.
 */
package com.mathworks.mlwidgets.array;

public class DatasetTable extends AbstractDatasetTable{

	/**
	 * Creates a new dataset table backed by the supplied model.
	 * 
	 * @param data the table model
	 */
    public DatasetTable(TabularObjectTableModel data) {
		super(data);
		setName("DatasetVariableTable");
	}

	@Override
	protected void createDataProxy() {
		// Hook called by the base table to pick the proxy for dataset data.
		fDataProxy = new DatasetDataProxy();
		
	}

	@Override
	public String getVariableUnits(int variableIndex) {
		// Looks the value up by the table's variable name and the zero-based index under the
		// "Units" property, the same name DatasetTableModel writes.
		return getVariableUnits(getVariableName(), variableIndex, "Units");
	}

	@Override
	public String getVariableDescription(int variableIndex){
		return getVariableDescription(getVariableName(), variableIndex, "VarDescription");
	}

	@Override
	public String getNumericVariableCreationString() {
		// Wraps the selection expression. For a selection expression "ds(1:3,2)" the result is
		// "double(ds(1:3,2))".
		return "double(" + getSelectionNameString() + ")";
	}
	
	@Override
	public String getTabularObjectCreationString() {
		return "dataset2cell(" + getSelectionNameString() + ")";
	}

	@Override
	public String getMatlabClassName() {
		return "dataset";
	}

}
