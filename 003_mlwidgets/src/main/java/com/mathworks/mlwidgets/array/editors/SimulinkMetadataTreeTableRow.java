package com.mathworks.mlwidgets.array.editors;

import com.jidesoft.grid.DefaultExpandableRow;
import com.mathworks.mlwidgets.array.ArrayUtils;

/**
* The SimulinkMetadataTreeTableRow Class is used to hold data to be displayed in an TreeTableRow row
* related to Simulink simulation output metadata. This row (with children)
* corresponds to a single top level parameter of
* Simulink sim output metadata.
* 
*/
@SuppressWarnings("serial")
public final class SimulinkMetadataTreeTableRow extends DefaultExpandableRow {

    /**
     * Column index (0) for the parameter name.
     */
    private static int NAME = 0;

    /**
     * Column index for the parameter name.
     * @return NAME
     */
    public static int NAME() {
        return NAME;
    }

    /**
     * Column index(1) for the parameter value.
     */
    private static int VALUE = 1;

    /**
     * Column index for the parameter value.
     * @return VALUE
     */
    public static int VALUE() {
        return VALUE;
    }

    /**
     * Column index (2) for the parameter class.
     */
    private static int CLASS = 2;

    /**
    * Column index for the parameter class.
    * @return CLASS
    */
    public static int CLASS() {
        return CLASS;
    }

    /**
     * Always three slots, indexed by NAME, VALUE and CLASS; a column outside 0 to 2 throws in
     * getValueAt and setValueAt.
     */
    private Object[] fData = new Object[3];

    /**
     * The column names.
     */
    protected static String[] fColumnNames = {
            ArrayUtils.getResource("simulinkMetadata.name"), // Parameter Name
            ArrayUtils.getResource("simulinkMetadata.value"), // Parameter Value
            ArrayUtils.getResource("simulinkMetadata.class"), // Parameter Class
    };
    
    /**
     * Three entries exist in the name and class arrays, while getColumnCount reports only 2.
     */
    protected final static int nColumns = 3;

    /**
     * The class for each column type.
     */
    protected static Class<?>[] fColumnClasses = {
            String.class, // Parameter Name
            String.class, // Parameter Value
            String.class, // Parameter Class
    };

    /**
     * Get the column name at the given column index.
     *@param column
     * @return String
     */
    public static String getColumnName(int column) {
        return fColumnNames[column];
    }

    /**
     * Get the column class at the given column index.
     *@param column
     * @return Class<?>
     */
    public static Class<?> getColumnClass(int column) {
        return fColumnClasses[column];
    }

    /**
     * The number of columns shown in the table.
     * @return number of columns shown in the table.
     */
    public static int getColumnCount() {
        // Only name and value are displayed; the class column is held but hidden from the model.
        return 2;
    }

    /**
     * Constructor.
     * @param fDataObject Object[] - contains the data for one row.
     * See refresh method of SimulinkMetadataTreeTableModel for more information.
     */
    public SimulinkMetadataTreeTableRow(Object[] fDataObject) {
        super();
        int i;

        // Copies only name, value and class; element 3 holds the children and is handled below.
        for (i = 0; i < 3; i++) {
            fData[i] = fDataObject[i];
        }

        // Check for child rows. For a leaf node, the child entry is listed as empty.
        // If it is a leaf node, we do not expand any more.
        if (fDataObject[3] instanceof Object[] && fDataObject[3] != null) {
            int nChildren = ((Object[])fDataObject[3]).length;

            // Builds the subtree by recursion, so nesting depth follows the input; each child must
            // also be an Object[] with four entries.
            for (i = 0; i < nChildren; i++) {
                Object thisChild = ((Object[])fDataObject[3])[i];

                SimulinkMetadataTreeTableRow newRow = new SimulinkMetadataTreeTableRow(
                        (Object[])thisChild);

                this.addChild(newRow);
            }
        }
    }

    /**
     * getCellClassAt().
     *
     * @param column int
     * @return Class<?>
     */
    public Class<?> getCellClassAt(int column) {
        // Every column is String, so each cell reports String.class for columns 0 to 2.
        return getColumnClass(column);
    }

    /**
     * Returns the value
     * at the specified column.
     * @param column - int column.
     * @return Object at the specified column.
     */
    public Object getValueAt(int column) {
        return fData[column];
    }

    /**
     * The contents of the row are not editable.
     * @return boolean
     * @param columnIdx int
     */
    public boolean isCellEditable(int columnIdx) {
        return false;
    }

    /**
     * Set the data value at the specified column.
     * @param value
     * @param column
     */
    public void setValueAt(Object value, int column) {
        // Writes straight into the row data even though isCellEditable always returns false.
        fData[column] = value;
    }
}
