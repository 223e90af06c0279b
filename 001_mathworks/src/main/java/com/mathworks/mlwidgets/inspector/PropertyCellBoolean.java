package com.mathworks.mlwidgets.inspector;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJToggleButton;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyEditor;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/**
 * Cell for a Boolean property
 * 
 * The idea is you create a JToggleButton and a
 * JCheckBox that look the same such that you can just swap out the two
 * components what you want either the JCheckbox or the JToggleButton.
 * 
 */
public class PropertyCellBoolean extends PropertyCell {
    
    // Components
    private MJPanel fRendererPanel;
    /**
     * The check box and the toggle button are built lazily and updated together, so code that uses
     * one must check that it exists first.
     */
    private TristateCheckBox fCheckBox;
    private JToggleButton fToggleButton;

    // Listener for button clicks when using in renderer & the check button
    private final ActionListener fActionListener;

    public static final String TRUE = "On";
    public static final String FALSE = "Off";

    // Are we currently ignoring updates to avoid resetting from a MULTI state
    // to a boolean value
    private volatile boolean fIgnoreMixedUpdate = false;
    // When we ignore MULTI resets, we need to keep track of the state that
    // should exist at the end of the updates
    private volatile boolean fLastInteractiveSetState = false;

    // Create borders used in the boolean property cell for the state when they
    // push the button either raised or sunken.
    private final Border fToggleOnBorder = BorderFactory.createBevelBorder(
            BevelBorder.LOWERED, InspectorUIResources.getButtonHighlight(),
            InspectorUIResources.getButtonShadow());

    private final Border fToggleOffBorder = BorderFactory.createBevelBorder(
            BevelBorder.RAISED, InspectorUIResources.getButtonHighlight(),
            InspectorUIResources.getButtonShadow());

    public PropertyCellBoolean(JComponent view, PropertyTarget template,
            int itemIndex, int itemId, NamedEditor namededitor) {
        super(view, template, itemIndex, itemId, namededitor);

        // Read only cells get no listener; the components are disabled instead.
        fActionListener = isEditable() ? createAction() : null;
    }

    @Override
    void updateComponent_EventThread() {

        if (fCheckBox != null) {
            updateCheckBox();

            // The toggle button exists only when the editor supplies an icon; the check box can
            // exist without it.
            if (fToggleButton != null) {
                // Update components
                fToggleButton.setSelected(((Boolean) getEditor().getValue())
                        .booleanValue());

                Border currentBorder = (((Boolean) getEditor().getValue())
                        .booleanValue()) ? fToggleOnBorder : fToggleOffBorder;

                fToggleButton.setBorder(currentBorder);
                fToggleButton.setIcon(getIcon());
            }
        }
    }

    /**
     * Update the display of the checkbox renderer from the editors value. If
     * multiple values exist and fIgnoreMixedUpdate is not enabled then place
     * the checkbox in a MULTI state. Otherwise show the editor value, and stop
     * ignoring MULTI state updates once the values agree with
     * fLastInteractiveSetState.
     */
    private void updateCheckBox() {

        // If multiselected and we aren't ignoring MULTI state resets place in a
        // MULTI state otherwise update per the required variable.
        if (fIgnoreMixedUpdate == false && isMixed()) {

            fCheckBox.setText(InspectorUIResources.getMixedValueDisplay());

            TristateButtonModel model = (TristateButtonModel) fCheckBox
                    .getModel();
            model.setMultiState(true);
            fCheckBox.setSelected(true);

        } else {
            TristateButtonModel model = (TristateButtonModel) fCheckBox
                    .getModel();
            model.setMultiState(false);

            Object oVal = getEditor().getValue();

            if (oVal instanceof Boolean) {

                // Ignoring the mixed state stops only once every object agrees and matches the
                // value the user last chose; until then the mixed display stays off.
                if (!isMixed()
                        && fLastInteractiveSetState == ((Boolean) oVal).booleanValue()) {
                    fIgnoreMixedUpdate = false;
                }

                fCheckBox.setSelected(((Boolean) oVal).booleanValue());
            }

            fCheckBox.setText(getEditor().getAsText());

        }

    }

    @Override
    MJPanel getRendererComponent() {
        if (fRendererPanel == null)
            fRendererPanel = createRendererPanel();

        return fRendererPanel;
    }

    @Override
    MJPanel getEditorComponent() {
        // Rendering and editing use the same panel, so a click on the rendered check box edits the
        // value directly.
        return getRendererComponent();
    }

    /**
     * Update The buttons and editor value when an action is performed
     * 
     * @param newValue
     *            The new value of the button
     */
    private void updateWidgets(boolean newValue) {

        // If there are multiple objects, document the last interactive state in
        // case MULTI state should be removed.
        if (fTarget.getObjects().length > 1){
            fLastInteractiveSetState = newValue;
            fIgnoreMixedUpdate = true;
        }

        // The value is set as a primitive first and then, if the widgets exist, again as a Boolean
        // object after they are updated.
        getEditor().setValue(newValue);

        // If checkBox is null then so is the other one.
        if (fCheckBox != null && fToggleButton != null) {
            fCheckBox.setSelected(newValue);
            // The text is set at once from the new value rather than waiting for the editor's
            // text.
            fCheckBox.setText(newValue ? TRUE : FALSE);
            fToggleButton.setSelected(newValue);
            fToggleButton.setIcon(getIcon());

            getEditor().setValue(newValue ? Boolean.TRUE : Boolean.FALSE);
        }
    }

    /**
     * Create the action Listener for the checkbox that will be used in the
     * renderer mode of the cell.
     */
    private ActionListener createAction() {

        return new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Object oVal = e.getSource();

                // Both the check box and the toggle button extend JToggleButton, so one listener
                // serves both sources.
                if (oVal instanceof JToggleButton) {
                    AbstractButton button = (AbstractButton) oVal;
                    updateWidgets(button.isSelected());
                }
            }
        };
    }

    /**
     * Creates a panel for rendering a boolean property. This panel will contain
     * a non-opaque checkbox with the current state of the boolean.
     */
    private MJPanel createRendererPanel() {

        fCheckBox = new TristateCheckBox();
        fCheckBox.setOpaque(false);

        if (isEditable() == true)
            fCheckBox.addActionListener(fActionListener);
        else
            fCheckBox.setEnabled(false);

        // Call the updateCheckBox to initialize the state
        updateCheckBox();

        return createMainPanelWithNoIcon(getEditor(), fCheckBox);
    }

    /**
     * Creates and returns the toggle button showing the property icon.
     */
    @Override
    protected AbstractButton createButton(PropertyEditor editor) {
        Dimension dimButton = null;
        Icon icon = getIcon();

        // Without an icon no toggle button is made, so createMainPanelWithLeftIcon leaves the icon
        // column empty.
        if (icon == null)
            return null;

        // Create the toggle button and set it up
        fToggleButton = new MJToggleButton();
        fToggleButton.setIcon(icon);
        fToggleButton.setFocusPainted(false);
        // Six pixels are added to the icon width so the bevel border does not cover the icon.
        dimButton = new Dimension(icon.getIconWidth() + 6, icon
                .getIconHeight());

        // Keep the button non-opaque so the cell background shows around the
        // icon.
        fToggleButton.setOpaque(false);
        fToggleButton.setPreferredSize(dimButton);

        Object oVal = getEditor().getValue();
        if (oVal instanceof Boolean) {
            Border currentBorder = (((Boolean) oVal)
                    .booleanValue()) ? fToggleOnBorder : fToggleOffBorder;

            fToggleButton.setBorder(currentBorder);
        }

        if (isEditable())
            fToggleButton.addActionListener(fActionListener);
        else
            fToggleButton.setEnabled(false);

        return fToggleButton;
    }

    /**
     * 
     * Model for a TriState button
     */
    private static class TristateButtonModel extends
            JToggleButton.ToggleButtonModel {

        /**
         * Sets the state of the model to the requested multiState state.<br>
         * 
         * @param bMultiState
         *            true for the multiState state<br>
         * 
         */
        private void setMultiState(boolean bMultiState) {
            // The overrides below ignore the normal armed and pressed calls, so only this method
            // can set them; armed and pressed together draw the check box as its third, multiple
            // value state.
            super.setArmed(bMultiState);
            super.setPressed(bMultiState);
        }

        /**
         * Constructor<br>
         */
        private TristateButtonModel() {
            super.setEnabled(true);
        }

        /**
         * Overridden to do nothing<br>
         */
        public void setArmed(boolean armed) {
            // does nothing.
        }

        /**
         * Overridden to do nothing<br>
         */
        public void setPressed(boolean pressed) {
            // does nothing.
        }
    }

    /**
     * JCheckBox with 3 states - on, off and multiState
     */
    private static class TristateCheckBox extends MJCheckBox {

        /**
         * Constructor<br>
         */
        private TristateCheckBox() {
            super.setModel(new TristateButtonModel());

            // The mouse press toggles the value and fires the action itself, because the
            // overridden model ignores the arming and pressing that a normal click depends on.
            super.addMouseListener(new MouseAdapter() {

                @Override
                public void mousePressed(MouseEvent e) {
                    // Toggle the selected state of the model and
                    // manually fire the action performed for the event.
                    setSelected(!isSelected());
                    fireActionPerformed(new ActionEvent(TristateCheckBox.this,
                            ActionEvent.ACTION_PERFORMED, getText(), System
                                    .currentTimeMillis(), 0));
                }

            });
        }
    }
}
