/*
 * The three kinds of MATLAB code file the explorer tells apart: script, function and class. Each
 * kind holds the icon and localized type description that MFileInfoProvider copies into FileInfo.
 * Both values are looked up once, when the enum is initialized.
 */
package com.mathworks.mlwidgets.explorer.providers;

import com.mathworks.common.icons.FileTypeIcon;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;

import javax.swing.Icon;

public enum MFileType {
    SCRIPT(FileTypeIcon.M.getIcon(), ExplorerResources.getString("typename.default.m")),
    FUNCTION(FileTypeIcon.M_FUNCTION.getIcon(), ExplorerResources.getString("typename.mfunction")),
    CLASS(FileTypeIcon.M_CLASS.getIcon(), ExplorerResources.getString("typename.mclass"));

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
