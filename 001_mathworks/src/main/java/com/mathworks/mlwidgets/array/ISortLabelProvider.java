/*
 * Adds direction-specific label and tooltip text to a sort provider.
 */
package com.mathworks.mlwidgets.array;

public interface ISortLabelProvider extends ISortProvider {
    String getSortLabel(ITableController.SortDirection dir);
    String getSortTooltip(ITableController.SortDirection dir);
}
