// Stand-in for the platform's grouped-table widget (com.mathworks.widgets.grouptable), written from its callers.
package com.mathworks.widgets.grouptable;

import javax.swing.Icon;

/** A cell value shown as an icon followed by text. */
public class IconAndText {
    private final Icon fIcon;
    private final String fText;

    public IconAndText(Icon icon, String text) {
        fIcon = icon;
        fText = text;
    }

    public Icon getIcon() {
        return fIcon;
    }

    public String getText() {
        return fText;
    }

    @Override
    public String toString() {
        return fText;
    }
}
