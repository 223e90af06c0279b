// Stand-in for the platform's spreadsheet table widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Shows a data model as a spreadsheet: when resizing, the table has blank rows and columns
 * beyond the data (a buffer zone that grows in steps), where the user can type new values.
 */
public class ResizingTableModelWrapper extends AbstractTableModel implements TableModelListener {

    protected TableModel fModel;
    protected int fCurrentTableHeight;
    protected int fCurrentTableWidth;
    protected int fIncrementSize = 10;
    protected int fBufferZoneSize = 10;
    private final boolean fResize;

    public ResizingTableModelWrapper(TableModel model, boolean resize) {
        fModel = model;
        fResize = resize;
        fCurrentTableHeight = model.getRowCount();
        fCurrentTableWidth = model.getColumnCount();
        model.addTableModelListener(this);
    }

    public TableModel getModel() {
        return fModel;
    }

    public int getRowCount() {
        int rows = fModel.getRowCount();
        if (!fResize)
            return rows;
        fCurrentTableHeight = Math.max(fCurrentTableHeight, roundUp(rows + fBufferZoneSize));
        return fCurrentTableHeight;
    }

    public int getColumnCount() {
        int cols = fModel.getColumnCount();
        if (!fResize)
            return cols;
        fCurrentTableWidth = Math.max(fCurrentTableWidth, roundUp(cols + fBufferZoneSize));
        return fCurrentTableWidth;
    }

    private int roundUp(int n) {
        int step = Math.max(1, fIncrementSize);
        return ((n + step - 1) / step) * step;
    }

    public Object getValueAt(int row, int column) {
        if (row < fModel.getRowCount() && column < fModel.getColumnCount())
            return fModel.getValueAt(row, column);
        return "";
    }

    public boolean isCellEditable(int row, int column) {
        if (row < fModel.getRowCount() && column < fModel.getColumnCount())
            return fModel.isCellEditable(row, column);
        return fResize;
    }

    /** Called before a value is set; subclasses prepare the set here. */
    public void setValueAtPreMethod(int row, int column) {
    }

    public void setValueAt(Object value, int row, int column) {
        setValueAtPreMethod(row, column);
        fModel.setValueAt(value, row, column);
    }

    public String getColumnName(int column) {
        return column < fModel.getColumnCount() ? fModel.getColumnName(column) : Integer.toString(column + 1);
    }

    /** The data model changed: so does this one, as seen from the table. */
    public void tableChanged(TableModelEvent e) {
        if (e instanceof SpreadsheetTableEvent) {
            fireTableChanged(new SpreadsheetTableEvent(this, ((SpreadsheetTableEvent) e).getScope()));
        } else if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
            fireTableStructureChanged();
        } else {
            fireTableDataChanged();
        }
    }

    public void cleanup() {
        fModel.removeTableModelListener(this);
    }

    /** The last row that holds data. */
    public int getLastDataRow() {
        return fModel instanceof IDataBoundsSupplier ? ((IDataBoundsSupplier) fModel).getLastDataRow() : fModel.getRowCount() - 1;
    }

    public int getLastDataColumn() {
        return fModel instanceof IDataBoundsSupplier ? ((IDataBoundsSupplier) fModel).getLastDataColumn() : fModel.getColumnCount() - 1;
    }

    /** Drops the blank rows after a row (no fewer than the data). */
    public void removeEmptyRows(int lastRowToKeep) {
        fCurrentTableHeight = Math.max(lastRowToKeep + 1, fModel.getRowCount());
        fireTableStructureChanged();
    }

    public void removeEmptyColumns(int lastColumnToKeep) {
        fCurrentTableWidth = Math.max(lastColumnToKeep + 1, fModel.getColumnCount());
        fireTableStructureChanged();
    }

    /** Passes a display format on to the data model when it shows numbers in one. */
    public void setFormat(com.mathworks.widgets.spreadsheet.format.FormatIdentifier format) {
        if (fModel instanceof com.mathworks.widgets.spreadsheet.format.FormattableDisplay)
            ((com.mathworks.widgets.spreadsheet.format.FormattableDisplay) fModel).setFormat(format);
    }

    /** The first row that holds data. */
    public int getFirstDataRow() {
        return fModel instanceof IDataBoundsSupplier ? ((IDataBoundsSupplier) fModel).getFirstDataRow() : 0;
    }

    public int getFirstDataColumn() {
        return fModel instanceof IDataBoundsSupplier ? ((IDataBoundsSupplier) fModel).getFirstDataColumn() : 0;
    }
}
