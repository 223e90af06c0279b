/*
 * Wraps an MJLabel that centers its icon and reports a preferred width 6 pixels wider than the
 * label itself would, so a 16-pixel icon asks for 22. Its minimum size equals that preferred size,
 * so layouts cannot squeeze it narrower. The icon and tooltip accessors forward to the label, and
 * getComponent exposes the label for adding to a container.
 */
package com.mathworks.mlwidgets.explorer.widgets.address;

import com.mathworks.mwswing.MJLabel;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * This class wraps around an icon label and adds 6 pixels padding to the end.
 */
final class IconLabel {
    private final MJLabel fComponent;

    IconLabel() {
        fComponent = new MJLabel() {
            @Override
            public Dimension getPreferredSize() {
                return new Dimension(
                        (int) (super.getPreferredSize().getWidth() + 6),
                        (int) super.getPreferredSize().getHeight()
                );
            }

            @Override
            public Dimension getMinimumSize() {
                return getPreferredSize();
            }
        };
        fComponent.setVerticalAlignment(SwingConstants.CENTER);
        fComponent.setHorizontalAlignment(SwingConstants.CENTER);
    }

    public void setIcon(final Icon icon) {
        fComponent.setIcon(icon);
    }

    public Icon getIcon() {
        return fComponent.getIcon();
    }

    public void setToolTipText(final String text) {
        fComponent.setToolTipText(text);
    }

    public String getToolTipText() {
        return fComponent.getToolTipText();
    }

    public JComponent getComponent() {
        return fComponent;
    }
}
