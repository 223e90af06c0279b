package com.mathworks.mlwidgets.stack;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;

/**
 * Provides a panel with a stacks combo box at its center and a "stack:"
 * label to its left.
 */
public class StackComboBoxPanel extends MJPanel {
    private StackComboBox fCombo;
    private boolean fShowLabel;
    private MJLabel fLabel;

    public StackComboBoxPanel () {
        this(true);
    }

    public StackComboBoxPanel (boolean showLabel) {
        fCombo = new StackComboBox();
        fShowLabel = showLabel;
        // set up the layout to be a border layout (west&center)
        setLayout (new BorderLayout());

        // put some borders on it, so the label and combo box don't appear
        // so close together.
        int border = (PlatformInfo.isWindowsModernAppearance()) ? 2 : 0;
        // Two-pixel left and right padding; top and bottom padding only with the modern Windows
        // appearance.
        setBorder(BorderFactory.createEmptyBorder(border, 2, border, 2));

        if (fShowLabel) {
            // set up the label itself
            fLabel = new MJLabel(StackComboBox.getStackLabel(true));
            // Links the label to the combo box for accessibility and mnemonic focus.
            fLabel.setLabelFor(fCombo);
            fLabel.setName("Stack");
            add(fLabel, BorderLayout.WEST);
        }
        // add the combo box as the center
        add(fCombo, BorderLayout.CENTER);

        // always start unarmed
        setArmed(false);
    }

    /**
     * Sets the maximum size of this panel to match its current preferred
     * size.
     *
     * @return The maximum size.
     */
    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    public void doLayout () {
        super.doLayout();
        // When the panel is narrower than the label plus the combo box's preferred width, the
        // label is hidden and the combo box takes over its space.
        if (fShowLabel && getSize().width < (fCombo.getPreferredSize().width + fLabel.getWidth())) {
            Rectangle rect = fCombo.getBounds();
            rect.x = fLabel.getX();
            rect.width += fLabel.getWidth();
            fCombo.setBounds(rect);
            // The label is shrunk to zero size rather than removed, so the next layout can restore
            // it.
            fLabel.setSize(0, 0);
        }
    }

    /**
     * Tests whether the given file is on the stack shown by the combo box.
     *
     * @param filename the file to look for
     * @return true if the file is on the stack
     */
    public boolean isFunctionOnStack(String filename) {
        return fCombo.isFunctionOnStack(filename);
    }

    /**
     * For components that are supposed to be always "on" set the arm mode of
     * this panel.
     *
     * @param on the arm mode of the label
     */
    public void setArmed(boolean on) {
        // fLabel is null when the panel was built without a label.
        if (fLabel != null) {
            fLabel.setArmed(on);
        }
    }

    /**
     * Returns a reference to the combo box (StackComboBox) so you can do stuff
     * to it from other objects.
     *
     * @return the stack combo box
     */
    public JComboBox getComboBox () {
        return fCombo;
    }
}
