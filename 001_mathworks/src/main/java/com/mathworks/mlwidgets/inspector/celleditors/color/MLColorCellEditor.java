/*
 * Edits a color-valued table cell through a color combo box whose tooltip lists the selected
 * color's RGB components, both as three-decimal fractions and as 0-255 integers. Before each edit
 * the cell value is put into a fresh converter context, so conversion can tell whether the value
 * is a StyledColor. A focus-loss flag set by stopCellEditing(boolean) changes both validation and
 * the result of stopCellEditing(). With the flag set, invalid input is reverted silently and
 * editing reports success; without it, invalid input beeps and the default error behavior applies.
 */
package com.mathworks.mlwidgets.inspector.celleditors.color;

import com.jidesoft.combobox.AbstractComboBox;
import com.jidesoft.combobox.ColorComboBox;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.EditingNotStoppedException;
import com.jidesoft.grid.LegacyColorCellEditor;
import com.jidesoft.validation.ValidationResult;
import com.mathworks.mlwidgets.inspector.guiutils.IMLTableCellEditor;
import com.mathworks.mlwidgets.inspector.guiutils.InvalidInput;
import com.mathworks.util.StyledColor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;

import javax.swing.JTable;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.text.StrBuilder;

public class MLColorCellEditor extends LegacyColorCellEditor implements IMLTableCellEditor {

    /**
     * Set by stopCellEditing(boolean) and cleared by the next stopCellEditing() call; validate
     * reads it in between to choose a silent revert over a beep.
     */
    private boolean hostingComponentLostFocus;

    /**
     * Assigned when the superclass asks for its combo box; the tooltip listener and both
     * stopCellEditing methods use it, so they rely on createColorComboBox having run first.
     */
    private MLColorComboBox comboBox;

    private final boolean allowDefaultColor;

    /**
     * The constructor sets it to print exactly three fraction digits and at least one integer
     * digit without grouping, so 0.5f prints as "0.500". It uses the default locale, so its
     * decimal separator can differ from the converter's US format.
     */
    private final NumberFormat formatter = NumberFormat.getNumberInstance();

    public MLColorCellEditor(final boolean allowDefaultColor) {
        this.allowDefaultColor = allowDefaultColor;
        formatter.setMaximumFractionDigits(3);
        formatter.setMinimumFractionDigits(3);
        formatter.setMinimumIntegerDigits(1);
        formatter.setGroupingUsed(false);
    }

    @Override
    public Component getTableCellEditorComponent(final JTable tbl, final Object cellValue, final boolean isSelected, final int row, final int column) {
        // Keeps the name of any existing converter context but builds a new context for each edit,
        // so the user object is the value of the cell now being edited.
        String contextName = ConverterContext.DEFAULT_CONTEXT.getName();
        final ConverterContext converterContext = getConverterContext();
        if (converterContext != null) {
            contextName = converterContext.getName();
        }
        final ConverterContext localContext = new ConverterContext(contextName);
        localContext.setUserObject(cellValue);
        setConverterContext(localContext);
        return super.getTableCellEditorComponent(tbl, cellValue, isSelected, row, column);
    }

    @Override
    public AbstractComboBox createAbstractComboBox() {
        return createColorComboBox();
    }

    @Override
    protected ColorComboBox createColorComboBox() {
        final ActionListener toolTipUpdater = new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                // Runs on every combo box action; blank text (no color, or a style) clears the
                // tooltip instead of showing an empty one.
                final String toolTipString = colorToString(comboBox.getSelectedColor());
                if (StringUtils.isNotBlank(toolTipString)) {
                    comboBox.setToolTipText(toolTipString);
                } else {
                    comboBox.setToolTipText(null);
                }
            }
        };

        comboBox = new MLColorComboBox();
        comboBox.setAllowMoreColors(true);
        comboBox.setAllowDefaultColor(allowDefaultColor);
        comboBox.addActionListener(toolTipUpdater);
        return comboBox;
    }

    /**
     * Returns "" for null and for a StyledColor that is a style, so these get no tooltip.
     * Otherwise it builds three lines; pure red gives "Red=1.000 (255) ", then Green and Blue
     * lines with "0.000 (0)".
     */
    private String colorToString(final Color cObj) {
        if (cObj == null) return "";
        if (cObj instanceof StyledColor && ((StyledColor) cObj).isStyle())
            return "";
        final float[] rgb = cObj.getRGBColorComponents(null);
        assert rgb != null && rgb.length == 3;

        final StrBuilder sb = new StrBuilder();
        sb.append("Red=").append(formatter.format(rgb[0])).append(" (").append(cObj.getRed()).appendln(") ");
        sb.append("Green=").append(formatter.format(rgb[1])).append(" (").append(cObj.getGreen()).appendln(") ");
        sb.append("Blue=").append(formatter.format(rgb[2])).append(" (").append(cObj.getBlue()).appendln(") ");
        return sb.toString();
    }

    /**
     * Happy path: return ValidationResult.OK. Error path: if the component hosting
     * the editor lost focus, return an invalid result with fail behavior 0 and do not
     * notify the user. Otherwise return an invalid result with the default error
     * behavior and beep.
     */
    @Override
    public ValidationResult validate(final Object o, final Object newvalue) {
        // Only an InvalidInput produced by the converter fails; any other value, null included,
        // passes, and the first argument is not consulted.
        if (newvalue instanceof InvalidInput) {
            if (hostingComponentLostFocus) {
                return new ValidationResult(10, false, ValidationResult.FAIL_BEHAVIOR_REVERT);
            } else {
                final ValidationResult result =
                        new ValidationResult(10, false, getDefaultErrorBehavior());
                Toolkit.getDefaultToolkit().beep();
                return result;
            }
        } else {
            return ValidationResult.OK;
        }
    }

    /**
     * @return true if a cell editor value was successfully retrieved
     */
    @Override
    public boolean stopCellEditing() {
        assert comboBox != null;

        // While the popup is open, the item currently in the editor is pushed into the popup panel
        // as its selection, so the popup matches the typed value before editing is stopped.
        if (comboBox.isPopupVisible()) {
            assert comboBox.getPopupPanel() != null;
            comboBox.getPopupPanel().setSelectedObject(getComboBox().getEditor().getItem(), false);
        }

        // The superclass may throw an EditingNotStoppedException. Swallow it.
        boolean stopCellEditing;
        try {
            stopCellEditing = super.stopCellEditing();
        } catch (final EditingNotStoppedException e) {
            stopCellEditing = false;
        }

        // After a focus loss the call reports true whatever the superclass returned, and the flag
        // is reset so the next stop is judged normally.
        if (hostingComponentLostFocus) {
            hostingComponentLostFocus = false;
            return true;
        } else {
            return stopCellEditing;
        }
    }

    /**
     * Records whether the component hosting the editor lost focus; if it did and
     * the popup is not showing, editing is stopped right away.
     *
     * @param hostingComponentLostFocus true if the component hosting the editor
     *                                  lost focus.
     */
    @Override
    public void stopCellEditing(final boolean hostingComponentLostFocus) {
        this.hostingComponentLostFocus = hostingComponentLostFocus;
        // While the popup is showing nothing is stopped here; the flag stays set and affects the
        // next stopCellEditing() call.
        if (hostingComponentLostFocus && !comboBox.isPopupVisible()) {
            stopCellEditing();
        }
    }
}
