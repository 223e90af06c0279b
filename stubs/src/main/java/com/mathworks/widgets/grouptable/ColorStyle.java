// Stand-in for the platform's grouped-table widget (com.mathworks.widgets.grouptable), written from its callers.
package com.mathworks.widgets.grouptable;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.JComponent;

/** How an item's row is painted: its text colour and icon. */
public interface ColorStyle {
    ColorStyle NORMAL = new ColorStyle() {
        public Color getForegroundColor(JComponent c) {
            return c.getForeground();
        }

        public Icon getIcon(JComponent c, Icon defaultIcon) {
            return defaultIcon;
        }
    };

    Color getForegroundColor(JComponent c);

    Icon getIcon(JComponent c, Icon defaultIcon);
}
