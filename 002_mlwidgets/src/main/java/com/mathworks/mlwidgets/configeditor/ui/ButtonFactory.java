package com.mathworks.mlwidgets.configeditor.ui;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.SwingConstants;

/**
 * This class contains factory methods for Swing buttons.
 * 
 */
class ButtonFactory {
    /**
     * Modifies the buttons to be a segmented button component.
     */
    private static void makeSegmentedButtons(AbstractButton... buttons) {
        if (buttons == null) {
            throw new IllegalArgumentException("buttons cannot be null."); //$NON-NLS-1$
        }

        // An empty array leaves the loop below with nothing to do; a single button is marked
        // "only".
        if (buttons.length == 1) {
            // If there is 1 button only, it must be "only" even if it is a "pushbutton"
            buttons[0].putClientProperty("JButton.segmentPosition", "only"); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            // If there is more than one button, they are handled depending on
            // their position in the group.
            for (int i = 0; i < buttons.length; ++i) {
                if (i == 0) {
                    buttons[i].putClientProperty("JButton.segmentPosition", "first"); //$NON-NLS-1$ //$NON-NLS-2$
                } else if (i == buttons.length - 1) {
                    buttons[i].putClientProperty("JButton.segmentPosition", "last"); //$NON-NLS-1$ //$NON-NLS-2$
                } else {
                    buttons[i].putClientProperty("JButton.segmentPosition", "middle"); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        }

    }

    /**
     * Changes the button type to be the "segmented" version of the button type.
     */
    private static void updateButtonTypeToBeSegmented(final AbstractButton button) {
        // The existing type is capitalized and given a "segmented" prefix, so "toolbar" becomes
        // "segmentedToolbar". A null or empty type gives "segmented" or "segmentednull".
        String buttonType = (String) button.getClientProperty("JButton.buttonType"); //$NON-NLS-1$
        if (buttonType != null && buttonType.length() > 0) {
            buttonType = buttonType.substring(0, 1).toUpperCase() + buttonType.substring(1);
        }
        button.putClientProperty("JButton.buttonType", "segmented" + buttonType); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Creates a component utility button with the specified
     * {@link ActionListener} and {@link Icon}.
     */
    public static Component createComponentUtilityButton(final ActionListener al, final Icon icon) {
        // Instantiate the button
        final MJButton button = new MJButton(icon);

        // Add the action listener
        button.addActionListener(al);

        // Set up the styles
        makeComponentUtilityButton(button);

        return button;
    }

    /**
     * Make the {@link AbstractButton} provided a component utility button.
     */
    public static void makeComponentUtilityButton(final AbstractButton button) {
        // Leopard is checked before the general Macintosh test because Leopard is also a
        // Macintosh.
        if (PlatformInfo.isMacOSXLeopard()) {
            setupMacLeopardComponentUtiltityButton(button);
        } else if (PlatformInfo.isMacintosh()) {
            setupMacTigerComponentUtiltityButton(button);
        } else if (PlatformInfo.isWindowsClassicAppearance()) {
            setupWindowsClassicUtilityButton(button);
        } else {
            setupDefaultUtilityButton(button);
        }
    }

    /**
     * Makes a group of Abstract buttons into segmented component utility button, which looks like a group
     * of buttons in a segmented looking component.
     */
    public static void makeSegmentedComponentUtilityButtons(final AbstractButton... buttons) {
        if (buttons == null) {
            throw new IllegalArgumentException("buttons cannot be null."); //$NON-NLS-1$
        }

        // Make each button a component utility button so that they are the
        // right size and shape.
        for (final AbstractButton button : buttons) {
            // Each button is styled first and given its segment position afterwards, because the
            // Leopard setup marks every button "only" and the segment step must overwrite that.
            makeComponentUtilityButton(button);
        }

        makeSegmentedButtons(buttons);
    }

    /**
     * Create a button for embedding in a text field that displays an ellipsis ("...").
     */
    public static Component createTextFieldEmbeddedEllipsisButton(final ActionListener al) {
        final MJButton button = new MJButton("..."); //$NON-NLS-1$
        button.setHorizontalAlignment(SwingConstants.CENTER);

        final Component componentToReturn;

        // Add the action listener before wrapping so that it knows
        // about all the relevant events.
        button.addActionListener(al);

        // Only on Leopard is the button wrapped in a panel, so callers get either the button or
        // that panel as the component.
        if (PlatformInfo.isMacOSXLeopard()) {
            // Mac leopard has a really nice "square" button that we
            // should really use if we can.
            setupMacLeopardEmbeddedButton(button);

            // Add an inactive focus negating panel around the | ... | part of the button.
            componentToReturn = wrapComponentInFocusNeggatingPanel(button);
        } else if (PlatformInfo.isMacintosh()) {
            setupMacTigerEmbeddedButton(button);
            componentToReturn = button;
        } else {
            setupDefaultEmbeddedButton(button);
            componentToReturn = button;
        }

        return componentToReturn;
    }

    /**
     * Use Mac Leopard segmented component utility buttons.
     */
    private static void setupMacLeopardComponentUtiltityButton(final AbstractButton component) {
        component.putClientProperty("JButton.buttonType", "segmented"); //$NON-NLS-1$ //$NON-NLS-2$
        component.putClientProperty("JButton.segmentPosition", "only"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Use Mac Tiger toolbar-style component utility buttons.
     */
    private static void setupMacTigerComponentUtiltityButton(final AbstractButton component) {
        component.putClientProperty("JButton.buttonType", "toolbar"); //$NON-NLS-1$ //$NON-NLS-2$
        component.setMargin(new Insets(3, 3, 3, 3));
    }

    /**
     * Set up the windows classic utility button.
     */
    private static void setupWindowsClassicUtilityButton(final AbstractButton button) {
        button.setMargin(new Insets(1, 1, 1, 1));
        button.setFocusPainted(false);
    }

    /**
     * Set up the default utility button.
     */
    private static void setupDefaultUtilityButton(final AbstractButton component) {
        component.setMargin(new Insets(3, 3, 3, 3));
        component.setFocusPainted(false);
    }

    /**
     * Set up the leopard embedded button.
     */
    private static void setupMacLeopardEmbeddedButton(final AbstractButton component) {
        component.putClientProperty("JButton.buttonType", "square"); //$NON-NLS-1$ //$NON-NLS-2$
        // Keeps the default left and right margins and removes the top and bottom ones so the
        // button fits inside a text field.
        final int left = component.getMargin().left;
        final int right = component.getMargin().right;
        component.setMargin(new Insets(0, left, 0, right));
        component.setFocusPainted(false);
    }

    /**
     * Set up the tiger embedded button.
     */
    private static void setupMacTigerEmbeddedButton(final AbstractButton component) {
        component.putClientProperty("JButton.buttonType", "toolbar"); //$NON-NLS-1$ //$NON-NLS-2$
        final int left = component.getMargin().left;
        final int right = component.getMargin().right;
        component.setMargin(new Insets(0, left, 0, right));
        component.setFocusPainted(false);
    }

    /**
     * Set up the default embedded button.
     */
    private static void setupDefaultEmbeddedButton(final AbstractButton component) {
        component.setMargin(new Insets(0, 3, 0, 3));
        component.setFocusPainted(false);
        component.setOpaque(false);
    }

    /**
     * Wrap the Component provided in a panel that negates what ever is in the panel from gaining focus.
     */
    private static MJPanel wrapComponentInFocusNeggatingPanel(final Component component) {
        final MJPanel panel = new MJPanel();
        panel.setOpaque(false);

        // The layout will let the button extend to the full size of the panel, plus some space before and
        // after the button
        final FormLayout layout = new FormLayout("-3px d:grow -3px", //$NON-NLS-1$
                "-3px d:grow -3px"); //$NON-NLS-1$

        // Use a cell constraints to position the button within the cell.
        CellConstraints cc = new CellConstraints();
        PanelBuilder builder = new PanelBuilder(layout, panel);
        builder.add(component, cc.xy(2, 2, "fill, fill")); //$NON-NLS-1$

        return panel;
    }

}
