// Stand-in for the platform's DefaultSortableTable (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

/** A table whose rows can be sorted by a column, each column with its own comparator. */
public class DefaultSortableTable extends MJTable {
    private final javax.swing.table.TableRowSorter<javax.swing.table.TableModel> fSorter;

    public DefaultSortableTable(javax.swing.table.TableModel model) {
        super(model);
        fSorter = new javax.swing.table.TableRowSorter<javax.swing.table.TableModel>(model);
        setRowSorter(fSorter);
    }

    public void setColumnComparator(int column, java.util.Comparator comparator) {
        fSorter.setComparator(column, comparator);
    }

    /** Sorts the rows by the column: order 0 ascending, any other descending. */
    public void sortByColumn(int column, int order) {
        fSorter.setSortKeys(java.util.Collections.singletonList(
            new javax.swing.RowSorter.SortKey(column, order == 0 ? javax.swing.SortOrder.ASCENDING : javax.swing.SortOrder.DESCENDING)));
    }
}
