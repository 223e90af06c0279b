/*
 * Wraps an MJLabel behind icon and tooltip accessors and exposes the label itself for layout, as
 * the breadcrumb bar does in its 20-pixel icon column.
 */
package com.mathworks.mlwidgets.explorer.address;

import com.mathworks.mwswing.MJLabel;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

// A centered label wrapper for an icon, with 6 pixels of extra preferred width.
final class IconLabel {

    private final MJLabel fComponent = new MJLabel() {
        @Override public Dimension getPreferredSize() {
            // Width gets 6 pixels added while height stays as computed; a 16x16 icon gives, for
            // example, 22x16 if the label adds no insets.
            return new Dimension((int) (super.getPreferredSize().getWidth() + 6),
                                 (int) super.getPreferredSize().getHeight());
        }

        // Minimum equals the padded preferred size, so layouts honoring minimums cannot squeeze
        // out the extra width.
        @Override public Dimension getMinimumSize() {
            return getPreferredSize();
        }
    };

    /**
     * With both axes centered, the extra 6 pixels are split about evenly around the icon.
     */
    IconLabel() {
        fComponent.setVerticalAlignment(SwingConstants.CENTER);
        fComponent.setHorizontalAlignment(SwingConstants.CENTER);
    }

    public void setIcon(Icon icon) {
        fComponent.setIcon(icon);
    }

    public Icon getIcon() {
        return fComponent.getIcon();
    }

    public void setToolTipText(String toolTip) {
        fComponent.setToolTipText(toolTip);
    }

    public String getToolTipText() {
        return fComponent.getToolTipText();
    }

    /**
     * Returns the wrapped label itself, so listeners and names set by callers land on the
     * displayed component.
     */
    public JComponent getComponent() {
        return fComponent;
    }
}
