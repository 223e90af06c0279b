// Stand-in for the platform's grouped-table widget (com.mathworks.widgets.grouptable), written from its callers.
package com.mathworks.widgets.grouptable;

import com.mathworks.widgets.ValidityWithHelp;

import java.awt.Component;

/** In-place editing of a column's value (e.g. renaming a file). */
public interface GroupingTableEditor<T> {
    boolean isEditable(T item);

    ValidityWithHelp validateEdit(T item, String editValue);

    /** Applies the edit; returns the item as it is afterwards (null when it failed). */
    T edit(Component parentComponent, T item, String editValue);

    /** The cell editor the table uses while the value is edited. */
    CloseableEditor createCellEditor(GroupingTable<T> table);
}
