/*
 * Supplies the description attribute shown for each document row: a fixed key, a localized name,
 * the document's description shortened for display, and a foreground color chosen once for
 * high-contrast or normal mode. The font is left as null, and display-change listeners are
 * accepted but never stored. The attribute shows in collapsed rows only for documents that are not
 * directories.
 */
package com.mathworks.mlwidgets.explorer;

import com.mathworks.matlab.api.explorer.Document;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.widgets.grouptable.VerticalAttribute;

import java.awt.Color;
import java.awt.Font;

import javax.swing.event.ChangeListener;

public class DescriptionAttribute implements VerticalAttribute<Document> {
    private static final Color COLOR;

    public DescriptionAttribute() {}

    public String getKey() {
        return "description";
    }

    public String getName() {
        return ExplorerResources.getString("table.description");
    }

    public String getText(Document document) {
        // A document that no longer exists shows empty text rather than a stale description.
        if(!document.exists()) {
            return "";
        } else {
            String description = document.getDescription();
            // Descriptions longer than 120 characters come back as their first 119; for example,
            // 200 characters yield 119 and exactly 120 are kept whole, while null passes through
            // unchanged.
            return description != null && description.length() > 120?description.substring(0, 119):description;
        }
    }

    public Color getForegroundColor() {
        return COLOR;
    }

    public Font getFont() {
        return null;
    }

    public void addDisplayChangeListener(ChangeListener listener) {}

    public void removeDisplayChangeListener(ChangeListener listener) {}

    public boolean shouldShowWhenCollapsed(Document document) {
        return !document.isDirectory();
    }

    public boolean shouldShowInColumnWhenWide() {
        return true;
    }

    static {
        // Evaluated once at class load, so switching high-contrast mode later does not change the
        // color until the class is reloaded.
        COLOR = MJUtilities.isHighContrast()?new Color(7631988):new Color(9145227);
    }
}
