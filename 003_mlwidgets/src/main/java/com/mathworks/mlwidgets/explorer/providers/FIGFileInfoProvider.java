/*
 * Matches FIG-files, meaning entries that are not directories and whose absolute path MLFileUtils
 * accepts as a figure file. It changes only their actions: getFileInfo returns null, and
 * configureActions turns off Open as Text, Open Outside MATLAB and Import Data for this type.
 */
package com.mathworks.mlwidgets.explorer.providers;

import com.mathworks.jmi.MLFileUtils;
import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.FileInfo;
import com.mathworks.matlab.api.explorer.FileInfoProvider;
import com.mathworks.matlab.api.explorer.FileWithAttributes;

public class FIGFileInfoProvider implements FileInfoProvider, ActionProvider {

    public boolean isApplicable(final FileWithAttributes file) {
        return !file.isDirectory() && MLFileUtils.isFigFile(file.getAbsolutePath());
    }

    public FileInfo getFileInfo(final FileWithAttributes file) {
        // Returns null, so this provider adds no icon, type name or detail data and contributes
        // only action settings.
        return null;
    }

    public void configureActions(final ActionRegistry registry) {
        // NEVER disables the action for this file type, whatever the selection.
        registry.getAction(CoreActionID.OPEN_AS_TEXT).setEnabled(ActionConfiguration.NEVER);
        registry.getAction(CoreActionID.OPEN_OUTSIDE_MATLAB).setEnabled(ActionConfiguration.NEVER);
        registry.getAction(CoreActionID.IMPORT_DATA).setEnabled(ActionConfiguration.NEVER);
    }

}
