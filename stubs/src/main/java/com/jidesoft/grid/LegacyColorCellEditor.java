// Stand-in for the commercial grid's colour cell editor (com.jidesoft.grid), built on Swing's cell editor, written from its callers.
package com.jidesoft.grid;

import com.jidesoft.combobox.AbstractComboBox;
import com.jidesoft.combobox.ColorComboBox;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverter;
import com.jidesoft.validation.ValidationResult;
import java.awt.Component;
import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/** Edits a table cell's colour in a colour combo box; the value must pass validate to be kept. */
public class LegacyColorCellEditor extends AbstractCellEditor implements TableCellEditor {
    private AbstractComboBox fComboBox;
    private ObjectConverter fConverter;
    private ConverterContext fConverterContext;
    private int fDefaultErrorBehavior;
    private Object fOldValue;

    public AbstractComboBox createAbstractComboBox() {
        return createColorComboBox();
    }

    protected ColorComboBox createColorComboBox() {
        return new ColorComboBox();
    }

    public AbstractComboBox getComboBox() {
        if (fComboBox == null) {
            fComboBox = createAbstractComboBox();
        }
        return fComboBox;
    }

    public ObjectConverter getConverter() { return fConverter; }

    public void setConverter(ObjectConverter converter) { fConverter = converter; }

    public ConverterContext getConverterContext() { return fConverterContext; }

    public void setConverterContext(ConverterContext context) { fConverterContext = context; }

    public int getDefaultErrorBehavior() { return fDefaultErrorBehavior; }

    public void setDefaultErrorBehavior(int behavior) { fDefaultErrorBehavior = behavior; }

    /** Checks a new value; the default accepts every value. */
    public ValidationResult validate(Object oldValue, Object newValue) {
        return ValidationResult.OK;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        AbstractComboBox combo = getComboBox();
        combo.setConverter(fConverter);
        combo.setConverterContext(fConverterContext);
        fOldValue = value;
        combo.setSelectedItem(value);
        return combo;
    }

    public Object getCellEditorValue() {
        return getComboBox().getSelectedItem();
    }

    /** Takes the editor's text as the value when it passes validate; otherwise editing goes on. */
    public boolean stopCellEditing() {
        AbstractComboBox combo = getComboBox();
        Object value = combo.getEditor() != null ? combo.getEditor().getItem() : combo.getSelectedItem();
        ValidationResult result = validate(fOldValue, value);
        if (result != null && !result.isValid()) {
            return false;
        }
        if (value != combo.getSelectedItem()) {
            combo.setSelectedItem(value);
        }
        return super.stopCellEditing();
    }
}
