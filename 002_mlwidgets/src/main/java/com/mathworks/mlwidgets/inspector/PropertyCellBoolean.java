/*
 * Shows a boolean property as a check box labelled True or False, with an optional icon toggle
 * button, in one panel used both to render and to edit the row. Editable cells share one listener
 * across both controls, so a click writes the new Boolean into the property editor and mirrors it
 * to the other control. updateComponent_EventThread pulls the editor's value back into the
 * controls once the panel exists.
 */
package com.mathworks.mlwidgets.inspector;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJToggleButton;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyEditor;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Cell Editor for Boolean Properties
 *
 */
class PropertyCellBoolean extends PropertyCell {
    
    private MJPanel fRendererPanel;
    private MJCheckBox fCheckBox;
    private javax.swing.JToggleButton fToggleButton;
    /**
     * Created in the constructor only for editable cells and null otherwise; read-only controls
     * are disabled instead of getting a listener.
     */
    private ActionListener fActionListener;

    private static String TRUE = "True";
    private static String FALSE = "False";

    /**
     * A lowered bevel shows the toggle button as pressed while the value is true; the raised
     * border below shows false.
     */
    private javax.swing.border.Border fToggleOnBorder =
            javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED,
                    InspectorUIResources.getButtonHighlight(),
                    InspectorUIResources.getButtonShadow());
    private javax.swing.border.Border fToggleOffBorder =
            javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED,
                    InspectorUIResources.getButtonHighlight(),
                    InspectorUIResources.getButtonShadow());

    /**
     * Constructor
     **/
    PropertyCellBoolean(JComponent view,
                        PropertyTarget target,
                        int indentLevel,
                        int rowItem,
                        NamedEditor editor) {
        super(view, target, indentLevel, rowItem, editor);
        if (isEditable()) {
            fActionListener = createAction();
        }
    }

    /**
     * Update the check box and toggle button from the editor's current value.
     **/
    void updateComponent_EventThread() {
        // Nothing is updated until getRendererComponent has built the check box; a non-Boolean
        // value keeps the current selection, but the text is still refreshed.
        if (fCheckBox != null) {
            final Object value = getEditor().getValue();
            if (value instanceof Boolean) {
                final boolean isSelected = ((Boolean)value).booleanValue();
                
                if (fCheckBox != null) {
                    fCheckBox.setSelected(isSelected);
                }
                if (fToggleButton != null) {
                    fToggleButton.setSelected(isSelected);
                    final javax.swing.border.Border border = isSelected ? fToggleOnBorder : fToggleOffBorder;
                    fToggleButton.setBorder(border);
                    fToggleButton.setIcon(getIcon());
               }
            }
            // The label comes from the editor's text form, so it can differ from the True/False
            // labels set on a click.
            fCheckBox.setText(getEditor().getAsText());
        }
    }

    /**
     * Return the renderer component for this PropertyCell.
     */
    MJPanel getRendererComponent() {
        if (fRendererPanel == null) {
            fRendererPanel = createRendererPanel();
        }
        return fRendererPanel;
    }
    
    /**
     * Return the editor component for this PropertyCell.
     */
    MJPanel getEditorComponent() {
        // Rendering and editing share one panel, so edits change the same widgets the table
        // paints.
        return getRendererComponent();
    }

    private void updateWidgets(final boolean isSelected) {
        // The editor is updated first, even when the toggle button does not exist and the widgets
        // are left alone.
        getEditor().setValue(isSelected);
        if (fCheckBox != null && fToggleButton != null) {
            fCheckBox.setSelected(isSelected);
            fCheckBox.setText(isSelected ? TRUE : FALSE);
            fToggleButton.setSelected(isSelected);
            fToggleButton.setIcon(getIcon());
            Boolean newValue = (isSelected ? Boolean.TRUE : Boolean.FALSE);
            getEditor().setValue(newValue);
        }
    }

    private ActionListener createAction() {
        return new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                final Object source = event.getSource();
                // Each control reports its own new state, which is written to the editor and
                // mirrored to the other control.
                if (source instanceof javax.swing.JToggleButton) {
                    updateWidgets(((javax.swing.JToggleButton)source).isSelected());
                }
                else if (source instanceof MJCheckBox) {
                    updateWidgets(((MJCheckBox)source).isSelected());
                }
            }
        };
    }
    
    private MJPanel createRendererPanel() {
        fCheckBox = new MJCheckBox();
        fCheckBox.setOpaque(false);
        final Object value = getEditor().getValue();
        if (value instanceof Boolean) {
            final boolean booleanValue = ((Boolean)value).booleanValue();
            fCheckBox.setText(booleanValue ? TRUE : FALSE);
            fCheckBox.setSelected(booleanValue);
        }
        if (isEditable()) {
            fCheckBox.addActionListener(fActionListener);
        }
        else {
            // A read-only cell still shows its value but cannot be clicked.
            fCheckBox.setEnabled(false);
        }
        // createMainPanelWithNoIcon passes null as the editor to createMainPanelWithLeftIcon, so
        // that layout adds no left-side button to this panel.
        return createMainPanelWithNoIcon(getEditor(), fCheckBox);
    }

    protected AbstractButton createButton(final PropertyEditor propertyEditor) {
        final Icon icon = getIcon();
        // With no editor icon, no toggle button is made and null is returned, so the caller adds
        // no button.
        if (icon == null) {
            return null;
        }
        
        fToggleButton = new MJToggleButton();
        fToggleButton.setIcon(icon);
        fToggleButton.setFocusPainted(false);
        // Width is the icon width plus six pixels of padding; for example, a 16x16 icon gives a
        // 22x16 button.
        final Dimension size = new Dimension(icon.getIconWidth() + 6, icon.getIconHeight());
        fToggleButton.setOpaque(false);
        fToggleButton.setPreferredSize(size);
        final Object value = getEditor().getValue();
        // A non-Boolean value leaves the button's default border in place.
        if (value instanceof Boolean) {
            final boolean isSelected = ((Boolean)value).booleanValue();
            final javax.swing.border.Border border = isSelected ? fToggleOnBorder : fToggleOffBorder;
            fToggleButton.setBorder(border);
        }
        
        if (isEditable()) {
            fToggleButton.addActionListener(fActionListener);
        }
        else {
            fToggleButton.setEnabled(false);
        }
        return fToggleButton;
    }
}
