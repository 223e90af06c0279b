// Stand-in for the platform's record-list table widget (com.mathworks.widgets.recordlist), written from its callers.
package com.mathworks.widgets.recordlist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.table.AbstractTableModel;

/**
 * Shows an IRecordlistModel as a Swing table model: one row per record, one column per field,
 * rows kept in the order of the current sort field.
 */
public class RecordlistTableModel extends AbstractTableModel implements RecordlistListener
{
    private final IRecordlistModel fModel;
    private int[] fOrder = new int[0];
    private int fSortField;
    private boolean fAscending = true;
    private final Map<Integer, Comparator> fComparators = new HashMap<Integer, Comparator>();
    private IEditingObserver fEditingObserver;

    public RecordlistTableModel(IRecordlistModel model)
    {
        fModel = model;
        fSortField = model.getPresortFieldIndex() >= 0 ? model.getPresortFieldIndex() : model.getPrimaryFieldIndex();
        fAscending = model.getPresortFieldOrder() >= 0;
        model.addRecordlistListener(this);
        resort();
    }

    public IRecordlistModel getRecordlistModel()
    {
        return fModel;
    }

    public void recordlistChanged(RecordlistModelEvent event)
    {
        resort();
        fireTableDataChanged();
    }

    public int getRowCount()
    {
        return fOrder.length;
    }

    public int getColumnCount()
    {
        return fModel.getFieldCount();
    }

    public String getColumnName(int column)
    {
        return fModel.getFieldName(column);
    }

    public Class<?> getColumnClass(int column)
    {
        Class c = fModel.getFieldClass(column);
        return c == null ? Object.class : c;
    }

    public Object getValueAt(int row, int column)
    {
        if (row < 0 || row >= fOrder.length)
            return null;
        return fModel.getValueAt(fOrder[row], column);
    }

    public boolean isCellEditable(int row, int column)
    {
        if (!(fModel instanceof IRecordEditor) || row < 0 || row >= fOrder.length)
            return false;
        IRecordEditor editor = (IRecordEditor) fModel;
        int[] fields = editor.getEditableFields();
        boolean listed = fields == null;
        for (int i = 0; fields != null && i < fields.length; i++)
            listed |= fields[i] == column;
        return listed && editor.areRecordsEditable(new int[] { fOrder[row] }, column);
    }

    public void setValueAt(Object value, int row, int column)
    {
        if (isCellEditable(row, column))
            ((IRecordEditor) fModel).setRecordValues(new int[] { fOrder[row] }, column, new Object[] { value }, fEditingObserver);
    }

    void setEditingObserver(IEditingObserver observer)
    {
        fEditingObserver = observer;
    }

    /** The record that a row shows. */
    public int convertRowIndexToUnderlyingModel(int row)
    {
        return row >= 0 && row < fOrder.length ? fOrder[row] : row;
    }

    public int[] convertRowsToUnderlyingModel(int[] rows)
    {
        int[] records = new int[rows.length];
        for (int i = 0; i < rows.length; i++)
            records[i] = convertRowIndexToUnderlyingModel(rows[i]);
        return records;
    }

    /** The row that shows a record, or -1. */
    public int convertRecordToRow(int record)
    {
        for (int i = 0; i < fOrder.length; i++)
            if (fOrder[i] == record)
                return i;
        return -1;
    }

    public boolean blockCalculation(int record)
    {
        return fModel.blockCalculation(record);
    }

    void setColumnComparator(int field, Comparator comparator)
    {
        fComparators.put(field, comparator);
    }

    int getSortField()
    {
        return fSortField;
    }

    boolean isAscending()
    {
        return fAscending;
    }

    boolean isSortable(int field)
    {
        if (fModel instanceof IRestrictedSortRecordlist) {
            int[] unsortable = ((IRestrictedSortRecordlist) fModel).getUnsortableFields();
            for (int i = 0; unsortable != null && i < unsortable.length; i++)
                if (unsortable[i] == field)
                    return false;
        }
        return true;
    }

    void sort(int field, boolean ascending)
    {
        if (!isSortable(field))
            return;
        fSortField = field;
        fAscending = ascending;
        resort();
        fireTableDataChanged();
    }

    @SuppressWarnings("unchecked")
    private void resort()
    {
        int n = fModel.getRecordCount();
        List<Integer> order = new ArrayList<Integer>();
        for (int i = 0; i < n; i++)
            order.add(i);
        final int field = fSortField;
        if (field >= 0 && field < fModel.getFieldCount()) {
            final Comparator given = fComparators.get(field);
            Comparator<Integer> c = new Comparator<Integer>() {
                public int compare(Integer a, Integer b) {
                    Object va = fModel.getValueAt(a, field);
                    Object vb = fModel.getValueAt(b, field);
                    if (va == null || vb == null)
                        return va == vb ? 0 : (va == null ? -1 : 1);
                    if (given != null)
                        return given.compare(va.toString(), vb.toString());
                    if (va instanceof Comparable && va.getClass() == vb.getClass())
                        return ((Comparable) va).compareTo(vb);
                    return va.toString().compareTo(vb.toString());
                }
            };
            order.sort(fAscending ? c : c.reversed());
        }
        int[] o = new int[n];
        for (int i = 0; i < n; i++)
            o[i] = order.get(i);
        fOrder = o;
    }
}
