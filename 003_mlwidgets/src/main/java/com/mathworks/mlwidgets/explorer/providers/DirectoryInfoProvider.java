/*
 * Supplies Current Folder details for folders. isApplicable accepts only directory entries, and
 * getFileInfo builds a FileInfo from a localized type name, an icon that is set only under X
 * Windows, no detail panel, and an H1ExtraInfo over the folder that supplies its descriptions.
 */
package com.mathworks.mlwidgets.explorer.providers;

import com.mathworks.matlab.api.explorer.FileInfo;
import com.mathworks.matlab.api.explorer.FileInfoProvider;
import com.mathworks.matlab.api.explorer.FileWithAttributes;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.control.DocumentUtils;
import com.mathworks.util.PlatformInfo;

import javax.swing.Icon;

/**
 * Provider of information about folders referenced in the Current Folder browser.
 */
public final class DirectoryInfoProvider implements FileInfoProvider {

    public boolean isApplicable(final FileWithAttributes file) {
        return file.isDirectory();
    }

    public FileInfo getFileInfo(final FileWithAttributes file) {
        final String name = ExplorerResources.getString("info.file.directory");
        // Off X Windows the icon is null. The isDirectory check repeats the isApplicable test, so
        // the folder-icon lookup runs only for folders.
        final Icon xWindowsFolderIcon = PlatformInfo.isXWindows() && file.isDirectory() ? DocumentUtils.getXWindowsFolderIcon(file.getFile()) : null;
        return new FileInfo(xWindowsFolderIcon, name, null, new H1ExtraInfo(file.getFile()));
    }
}
