// Stand-in for the commercial grid library's property (com.jidesoft.grid): a named, typed value shown in a property table row.
package com.jidesoft.grid;

public class Property extends DefaultExpandableRow {
    private String fName, fDisplayName, fCategory, fDescription;
    private Class<?> fType = Object.class;
    private Object fValue;
    private com.jidesoft.converter.ConverterContext fConverterContext;

    private boolean fEditable = true;
    private boolean fIndentNonCategoryRow;

    public Property() { }
    public Property(String name) { fName = name; }
    public Property(String name, String description, Class<?> type, String category) {
        fName = name; fDescription = description; fType = type; fCategory = category;
    }

    public String getName() { return fName; }
    public void setName(String name) { fName = name; }
    public String getDisplayName() { return fDisplayName != null ? fDisplayName : fName; }
    public void setDisplayName(String name) { fDisplayName = name; }
    public String getCategory() { return fCategory; }
    public void setCategory(String category) { fCategory = category; }
    public String getDescription() { return fDescription; }
    public void setDescription(String description) { fDescription = description; }
    public Class<?> getType() { return fType; }
    public void setType(Class<?> type) { fType = type; }
    public Object getValue() { return fValue; }
    public void setValue(Object value) { fValue = value; }
    public com.jidesoft.converter.ConverterContext getConverterContext() { return fConverterContext; }
    public void setConverterContext(com.jidesoft.converter.ConverterContext context) { fConverterContext = context; }

    /** Column 0 shows the name, column 1 the value. */
    public Object getValueAt(int column) { return column == 0 ? getDisplayName() : getValue(); }
    public boolean isEditable() { return fEditable; }
    public void setEditable(boolean editable) { fEditable = editable; }
    public boolean isCellEditable(int column) { return column == 1 && fEditable; }
    public void setValueAt(Object value, int column) { if (column == 1) setValue(value); }
    public void setIndentNonCategoryRow(boolean indent) { fIndentNonCategoryRow = indent; }
    public boolean hasValue() { return true; }
    /** A category row groups the properties of its category; a plain property is none. */
    public boolean isCategoryRow() { return false; }
    /** The renderer and editor of the value cell, where the property has its own (else the table's). */
    public javax.swing.table.TableCellRenderer getTableCellRenderer() { return null; }
    /**
     * Always null in this stub; the library looks the editor up by type and editor context.
     */
    public javax.swing.CellEditor getCellEditor() { return null; }
}
