/*
 * Holds the label, tooltip, font and icon used to draw one tree item, fixed at construction. The
 * shorter constructors leave the tooltip and font null, so callers of getToolTip and getFont must
 * allow null.
 */
package com.mathworks.mlwidgets.explorertree;

import java.awt.Font;

import javax.swing.Icon;

public class ExplorerTreeItemAppearance {
    private final String fLabel;
    private final String fToolTip;
    private final Font fFont;
    private final Icon fIcon;

    public ExplorerTreeItemAppearance(final String label, final Icon icon) {
        this(label, null, null, icon);
    }

    public ExplorerTreeItemAppearance(final String label, final String toolTip, final Icon icon) {
        this(label, toolTip, null, icon);
    }

    /**
     * Any argument may be null; nothing here checks them.
     */
    public ExplorerTreeItemAppearance(final String label, final String toolTip, final Font font, final Icon icon) {
        fLabel = label;
        fFont = font;
        fIcon = icon;
        fToolTip = toolTip;
    }
    
    public Icon getIcon() {
        return fIcon;
    }

    public Font getFont() {
        return fFont;
    }

    public String getLabel() {
        return fLabel;
    }

    public String getToolTip() {
        return fToolTip;
    }
}
