package com.mathworks.mlwidgets.array;

import com.mathworks.mlwidgets.array.data.CategoricalScalar;
import com.mathworks.mwswing.MJComboBox;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Edits a categorical value by choosing one of its column's categories (or undefined) from a
 * list.
 */
public class CategoricalVariableEditor extends AbstractCellEditor implements TableCellEditor
{
    private final MJComboBox fCombo = new MJComboBox();
    private String[] fLabels = new String[0];

    public CategoricalVariableEditor()
    {
        fCombo.setName("CategoricalVariableEditor");
        // Choosing an item ends the edit at once.
        fCombo.addActionListener(e -> stopCellEditing());
    }

    /**
     * The categories of a column: the labels that its categorical values carry, the undefined
     * label last; just the undefined label when the column holds no categorical value.
     */
    public static String[] getCategoricalItems(final JTable table, final Object value, final int column)
    {
        Object v = value;
        // When the edited value is not categorical (null, for example), the column is searched
        // from the top for the first categorical value.
        for (int row = 0; !(v instanceof CategoricalScalar) && row < table.getModel().getRowCount(); row++) {
            v = table.getModel().getValueAt(row, column);
        }
        // The labels of that one value stand for the whole column.
        return v instanceof CategoricalScalar ? ((CategoricalScalar) v).getLabels() : new String[] { CategoricalScalar.UNDEFINED };
    }

    @Override
    public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected,
                                                 final int row, final int column)
    {
        // The model column is used, since the view columns may have been moved.
        fLabels = getCategoricalItems(table, value, table.convertColumnIndexToModel(column));
        fCombo.removeAllItems();
        for (String label : fLabels) {
            fCombo.addItem(label);
        }
        // A null value shows as the undefined label.
        fCombo.setSelectedItem(value == null ? CategoricalScalar.UNDEFINED : value.toString());
        return fCombo;
    }

    @Override
    public Object getCellEditorValue()
    {
        // The new value carries the labels shown, so it keeps the column's categories.
        return new CategoricalScalar(String.valueOf(fCombo.getSelectedItem()), fLabels);
    }
}
