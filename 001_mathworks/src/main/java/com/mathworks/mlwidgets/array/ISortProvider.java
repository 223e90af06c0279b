/*
 * Sorts rows in a direction and reports whether the selection allows sorting.
 */
package com.mathworks.mlwidgets.array;

public interface ISortProvider {
    void sortRows(final ITableController.SortDirection sortDirection);

    boolean isSortEnabledForSelection();
}
