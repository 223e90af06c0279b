package com.mathworks.mlwidgets.array;

import com.mathworks.widgets.spreadsheet.SpreadsheetColumnModel;

import java.util.Collections;
import java.util.Enumeration;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.table.TableColumn;

/**
 * A column model for arrays with any number of columns. Columns all have the target width until
 * one is asked for or resized; only those columns are kept (in fDefinedColumns, by model index).
 */
public class ArrayColumnModel extends SpreadsheetColumnModel {

    /** The width of every column that has not been given one of its own. */
    protected int fTargetColumnWidth = ArrayUtils.getTableColumnWidthForFont(75);

    /** The columns that exist as TableColumns, by model index, in ascending order. */
    protected SortedMap fDefinedColumns = new TreeMap();

    protected int fColumnCount;

    protected int totalColumnWidth;

    public ArrayColumnModel(final int columnCount) {
        fColumnCount = columnCount;
        recalcWidthCache();
    }

    public void setColumnCount(final int columnCount) {
        fColumnCount = columnCount;
        // Columns at or past the new count are dropped. The columns kept keep their widths.
        fDefinedColumns.tailMap(columnCount).clear();
        recalcWidthCache();
        fireColumnMarginChanged();
    }

    @Override
    public int getColumnCount() {
        return fColumnCount;
    }

    /** The column at an index, made (with the target width) the first time it is asked for. */
    @Override
    public TableColumn getColumn(final int columnIndex) {
        // The keys are boxed Integers, kept in ascending order by the TreeMap.
        TableColumn column = (TableColumn) fDefinedColumns.get(columnIndex);
        if (column == null) {
            column = new TableColumn(columnIndex, fTargetColumnWidth);
            column.setHeaderValue(Integer.toString(columnIndex + 1));
            // Width changes reach propertyChange, which recomputes the total width.
            column.addPropertyChangeListener(this);
            fDefinedColumns.put(columnIndex, column);
        }
        return column;
    }

    @Override
    public Enumeration<TableColumn> getColumns() {
        // This makes a TableColumn for every column, so afterwards all of them are defined.
        java.util.List<TableColumn> all = new java.util.ArrayList<TableColumn>();
        for (int i = 0; i < fColumnCount; i++) {
            all.add(getColumn(i));
        }
        return Collections.enumeration(all);
    }

    @Override
    public int getTotalColumnWidth() {
        // Recomputed on every call, walking every defined column.
        recalcWidthCache();
        return totalColumnWidth;
    }

    /** The first and last x position of a column. */
    @Override
    public int[] getColumnPosition(final int columnIndex) {
        int x = 0;
        int count = 0;
        int width = fTargetColumnWidth;
        // Defined columns before the index add their own widths, and the other columns before it
        // add the target width. With target 75, column 1 at 100 and index 3: x = 100 + 2 × 75 =
        // 250, giving {250, 324}.
        for (Object key : fDefinedColumns.keySet()) {
            int col = (Integer) key;
            int w = ((TableColumn) fDefinedColumns.get(col)).getWidth();
            if (col < columnIndex) {
                x += w;
                count++;
            } else {
                if (col == columnIndex) {
                    width = w;
                }
                break;
            }
        }
        x += (columnIndex - count) * fTargetColumnWidth;
        return new int[] {x, x + width - 1};
    }

    /** The column at an x position; -1 left of the first column or right of the last. */
    @Override
    public int getColumnIndexAtX(final int x) {
        if (x < 0) {
            return -1;
        }
        int lo = 0;
        int hi = fColumnCount - 1;
        // The binary search relies on positions rising with the index. Each probe walks the
        // defined columns again.
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            int[] pos = getColumnPosition(mid);
            if (x < pos[0]) {
                hi = mid - 1;
            } else if (x > pos[1]) {
                lo = mid + 1;
            } else {
                return mid;
            }
        }
        return -1;
    }

    /** Adds up the widths of the defined columns and the target width of the others. */
    protected void recalcWidthCache() {
        totalColumnWidth = 0;
        for (Object column : fDefinedColumns.values()) {
            totalColumnWidth += ((TableColumn) column).getWidth();
        }
        // With 10 columns, two of them defined at 100 and 50, and target 75: 150 + 8 × 75 = 750.
        totalColumnWidth += fTargetColumnWidth * (fColumnCount - fDefinedColumns.size());
    }

    @Override
    public void propertyChange(final java.beans.PropertyChangeEvent evt) {
        // The total is brought up to date before the superclass handles the change.
        recalcWidthCache();
        super.propertyChange(evt);
    }
}
