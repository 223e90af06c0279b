package com.mathworks.mlwidgets.array.editors;

import com.jidesoft.grid.TreeTableModel;

import java.util.ArrayList;

/**
 * The SimulinkMetadataTreeTableModel is used to hold data for Simulink simulation output metadata to be displayed in the
 * Array Editor.
 * 
 */
@SuppressWarnings("serial")
public final class SimulinkMetadataTreeTableModel extends TreeTableModel <SimulinkMetadataTreeTableRow> {

    /**
     * The class of the values contained in the table at the specified
     * column.
     * @return class of the values contained in the table at the specified
     *         column.
     * @param column int
     */
    public Class<?> getColumnClass(int column) {
        // Column metadata is static on the row class, so every instance of this model shares one
        // column layout.
        return SimulinkMetadataTreeTableRow.getColumnClass(column);
    }

    /**
     * The number of columns in the table.
     * @return number of columns in the table.
     */
    public int getColumnCount() {
        // Reports 2 although rows hold three values, so the class column stays in row data but is
        // never shown.
        return SimulinkMetadataTreeTableRow.getColumnCount();
    }

    /**
     * The name of the specified column.
     * @param column int
     * @return name of the specified column.
     */
    public String getColumnName(int column) {
        return SimulinkMetadataTreeTableRow.getColumnName(column);
    }

    public SimulinkMetadataTreeTableModel() {

    }

    /**
     * Refresh the set of rows.
     * 
     * @param rowValues Object[]. There is an array for each row to be displayed. The rows and their children are described below.
     * Each row contains an Object[] descibing the top level parameter for the row.
     * The Object[] has four elements:
     * <br>
     * <ol>
     * <li> - name - name of the parameter
     * <li> - value - value of the parameter
     * <li> - class - class of the parameter
     * <li> - children (Object[]) - one element per child.
     * Each child contains an
     * Object[] that describes the child. Each child has the same four elements as above.
     * </ol>
     */
    public void refresh(Object[] rowValues) {
        ArrayList<SimulinkMetadataTreeTableRow> rows = new ArrayList<SimulinkMetadataTreeTableRow>();
        // Each element must itself be an Object[] of at least four entries; any other element
        // fails the cast in the row constructor.
        for (int i = 0; i < rowValues.length; i++) {
            SimulinkMetadataTreeTableRow newRow = new SimulinkMetadataTreeTableRow(
                    (Object[])rowValues[i]);

            rows.add(newRow);
        }

        // Replaces the whole row set on each call; an empty array leaves the tree table empty.
        setOriginalRows(rows);
    }
}
