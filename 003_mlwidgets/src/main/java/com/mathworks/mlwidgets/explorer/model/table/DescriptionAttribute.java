/*
 * Supplies the grey secondary text line of a file-table row, taken from the expansion provider's
 * description decoration and shortened to fit. Collapsed rows show it only for files, not for
 * folders.
 */
package com.mathworks.mlwidgets.explorer.model.table;

import com.mathworks.matlab.api.explorer.CoreFileDecoration;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.widgets.grouptable.VerticalAttribute;

import java.awt.Color;
import java.awt.Font;

import javax.swing.event.ChangeListener;

/**
 * Attribute showing a file's description.
 */
public final class DescriptionAttribute implements VerticalAttribute<FileSystemEntry> {
    private final FileSystemExpansionProvider fProvider;

    /**
     * High-contrast mode uses a darker grey than the normal one.
     */
    private static final Color COLOR = MJUtilities.isHighContrast() ? new Color(0x747474): new Color(0x8B8B8B);

    public DescriptionAttribute(final FileSystemExpansionProvider provider) {
        fProvider = provider;
    }

    @Override
    public String getKey() { return "description"; }

    public String getName() { return ExplorerResources.getString("table.description"); }

    @Override
    public String getText(FileSystemEntry entry) {
        String result =  fProvider.getDecoration(entry, CoreFileDecoration.DESCRIPTION);
        // Descriptions over 120 characters are cut to their first 119, so a 150-character text
        // becomes 119 characters, while one of exactly 120 is kept whole. A null decoration is
        // returned as null.
        if (result != null && result.length() > 120) {
            result = result.substring(0, 119);
        }
        return result;
    }

    @Override
    public Color getForegroundColor() { return COLOR;
    }

    public Font getFont() { return null; }

    @Override
    public boolean shouldShowWhenCollapsed(FileSystemEntry entry) {
        return !entry.isFolder();
    }

    public boolean shouldShowInColumnWhenWide() {
        return true;
    }

    public void addDisplayChangeListener(ChangeListener listener) {
    }

    public void removeDisplayChangeListener(ChangeListener listener) {
    }
}
