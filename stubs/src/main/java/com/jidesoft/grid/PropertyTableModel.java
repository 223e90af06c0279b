// Stand-in for the commercial grid library's property table model (com.jidesoft.grid): rows of properties, their names and values.
package com.jidesoft.grid;

public class PropertyTableModel<T extends Property> extends javax.swing.table.AbstractTableModel {
    private final java.util.List<T> fProperties = new java.util.ArrayList<T>();

    public PropertyTableModel() { }
    public PropertyTableModel(java.util.List<T> properties) { setOriginalProperties(properties); }

    public void setOriginalProperties(java.util.List<T> properties) {
        fProperties.clear();
        if (properties != null) fProperties.addAll(properties);
        fireTableDataChanged();
    }

    public T getPropertyAt(int row) { return row >= 0 && row < fProperties.size() ? fProperties.get(row) : null; }

    public int getRowCount() { return fProperties.size(); }
    public int getColumnCount() { return 2; }
    public String getColumnName(int column) { return column == 0 ? "Property" : "Value"; }
    public Object getValueAt(int row, int column) {
        T p = fProperties.get(row);
        return column == 0 ? p.getDisplayName() : p.getValue();
    }
    public boolean isCellEditable(int row, int column) { return column == 1; }
    public void setValueAt(Object value, int row, int column) {
        if (column == 1) { fProperties.get(row).setValue(value); fireTableCellUpdated(row, column); }
    }
}
