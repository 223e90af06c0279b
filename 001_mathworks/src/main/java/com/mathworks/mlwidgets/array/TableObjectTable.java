package com.mathworks.mlwidgets.array;

/**
 * Table for editing tables in the variable editor.
 *
 */
public class TableObjectTable extends AbstractDatasetTable {
    public TableObjectTable( TabularObjectTableModel m ) {
        super(m);
        setName("TableObjectVariableTable");        
    }

    protected void createDataProxy() {
        fDataProxy = new TableObjectDataProxy();
    }

    public String getVariableUnits(int columnIndex) {
        return getVariableUnits(getVariableName(), columnIndex, "VariableUnits");
    }

    public String getVariableDescription(int columnIndex) {
        return getVariableDescription(getVariableName(), columnIndex, "VariableDescriptions");
    }

    public String getNumericVariableCreationString() {
        // Braces make the selection subscript return contents rather than a sub-table.
        return getSelectionSubref("{","}");
    }

    /**
     * Return code for creating a new tabular object variable of this class.
     *
     * @return
     */
    public String getTabularObjectCreationString() {
		// Turns the selection into a cell array.
		return "table2cell(" + getSelectionNameString() + ")";
    }

    /**
     * Return the MATLAB name of the class of this table.
     *
     * @return
     */
    public String getMatlabClassName() {
        return "table";
    }
}
