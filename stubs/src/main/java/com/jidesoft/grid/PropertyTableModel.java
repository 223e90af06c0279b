// Stand-in for the commercial grid library's property table model (com.jidesoft.grid): rows of properties, their names and values, in a flat list or grouped under category rows.
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PropertyTableModel<T extends Property> extends TreeTableModel<T> {
    private int fOrder;
    private int fCategoryOrder;
    private String fMiscCategoryName = "";

    public PropertyTableModel() { }
    public PropertyTableModel(List<T> properties) { setOriginalProperties(properties); }

    public void setOriginalProperties(List<T> properties) {
        setOriginalRows(properties != null ? properties : new ArrayList<T>());
    }

    /** The property shown at the row (a category row too), or null. */
    public Property getPropertyAt(int row) {
        Row r = getRowAt(row);
        return r instanceof Property ? (Property) r : null;
    }

    /** The shown rows. */
    public List<Row> getRows() {
        List<Row> rows = new ArrayList<Row>();
        for (int i = 0; i < getRowCount(); i++) rows.add(getRowAt(i));
        return rows;
    }

    public boolean isCategoryRow(int row) {
        Property p = getPropertyAt(row);
        return p != null && p.isCategoryRow();
    }

    /** 0 groups the properties under their categories; any other order lists them as given. */
    public void setOrder(int order) {
        if (order != fOrder) {
            fOrder = order;
            refresh();
        }
    }

    public int getOrder() { return fOrder; }

    public void setCategoryOrder(int order) { fCategoryOrder = order; }

    /** The category of properties that name none. */
    public void setMiscCategoryName(String name) { fMiscCategoryName = name; }

    /** Builds the shown rows again from the properties. */
    public void refresh() { refreshVisibleRows(); }

    @Override
    List<? extends Row> topRows() {
        return buildRows(getOriginalRows());
    }

    /** The top rows for the order: the properties, or one category row per category holding its properties. */
    public List<T> buildRows(List<? extends T> rows) {
        List<T> result = new ArrayList<T>();
        if (fOrder != 0) {
            result.addAll(rows);
            return result;
        }
        Map<String, CategoryRow> categories = new LinkedHashMap<String, CategoryRow>();
        CategoryRow misc = null;
        for (T p : rows) {
            String name = p.getCategory();
            CategoryRow c;
            if (name == null || name.isEmpty()) {
                if (misc == null) misc = new CategoryRow(fMiscCategoryName);
                c = misc;
            } else {
                c = categories.get(name);
                if (c == null) categories.put(name, c = new CategoryRow(name));
            }
            c.addChild(p);
        }
        List<CategoryRow> ordered = new ArrayList<CategoryRow>(categories.values());
        if (misc != null) ordered.add(misc);
        for (CategoryRow c : ordered) {
            @SuppressWarnings("unchecked") T t = (T) (Property) c;
            result.add(t);
        }
        return result;
    }

    @Override
    public void expandRow(Row row, boolean expand) {
        if (row instanceof ExpandableRow) expandRow((ExpandableRow) row, expand);
        else super.expandRow(row, expand);
    }

    public void expandRow(ExpandableRow row, boolean expand) {
        row.setExpanded(expand);
        refresh();
    }

    public int getColumnCount() { return 2; }
    public String getColumnName(int column) { return column == 0 ? "Property" : "Value"; }

    public boolean isCellEditable(int row, int column) {
        Property p = getPropertyAt(row);
        return p != null && !p.isCategoryRow() && p.isCellEditable(column);
    }

    /** A row that groups the properties of one category. */
    static final class CategoryRow extends Property {
        CategoryRow(String name) {
            super(name);
            setEditable(false);
            setExpanded(true);
        }

        public boolean isCategoryRow() { return true; }
        public Object getValue() { return null; }
        public boolean hasChildren() { return getChildrenCount() > 0; }
    }
}
