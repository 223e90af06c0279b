/*
 * Four kinds of M-file, each pairing a file-type icon with a localized type name. UNKNOWN reuses
 * the script icon but has its own default name. Resource strings are read once, when the enum
 * initializes.
 */
package com.mathworks.mlwidgets.explorer.extensions.matlab;

import com.mathworks.common.icons.FileTypeIcon;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;

import javax.swing.Icon;

public enum MFileType {
    SCRIPT(FileTypeIcon.M.getIcon(), ExplorerResources.getString("typename.mscript")),
    FUNCTION(FileTypeIcon.M_FUNCTION.getIcon(), ExplorerResources.getString("typename.mfunction")),
    CLASS(FileTypeIcon.M_CLASS.getIcon(), ExplorerResources.getString("typename.mclass")),
    UNKNOWN(FileTypeIcon.M.getIcon(), ExplorerResources.getString("typename.default.m"));

    private final Icon fIcon;
    private final String fDescription;

    MFileType(final Icon icon, final String description) {
        fIcon = icon;
        fDescription = description;

    }

    public Icon getIcon() {
        return fIcon;
    }

    public String getDescription() {
        return fDescription;
    }
}
