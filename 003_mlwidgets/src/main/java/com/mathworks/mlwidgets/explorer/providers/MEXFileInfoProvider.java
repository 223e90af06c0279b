package com.mathworks.mlwidgets.explorer.providers;

import com.mathworks.jmi.MLFileUtils;
import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.FileInfo;
import com.mathworks.matlab.api.explorer.FileInfoProvider;
import com.mathworks.matlab.api.explorer.FileWithAttributes;

/**
 * Provider of additional information and custom actions for compiled MEX-files in the Current Folder browser.
 */
public class MEXFileInfoProvider implements FileInfoProvider, ActionProvider {

    /**
     * Only files, never folders, match.
     */
    public boolean isApplicable(final FileWithAttributes file) {
        return !file.isDirectory() && MLFileUtils.isMexFile(file.getAbsolutePath());
    }

    /**
     * No extra type name, icon or panel is supplied for MEX-files.
     */
    public FileInfo getFileInfo(final FileWithAttributes file) {
        return null;
    }

    // Open as Text, Open Outside MATLAB, Open and Import Data are disabled for MEX-files.
    public void configureActions(final ActionRegistry registry) {
        registry.getAction(CoreActionID.OPEN_AS_TEXT).setEnabled(ActionConfiguration.NEVER);
        registry.getAction(CoreActionID.OPEN_OUTSIDE_MATLAB).setEnabled(ActionConfiguration.NEVER);
        registry.getAction(CoreActionID.OPEN).setEnabled(ActionConfiguration.NEVER);
        registry.getAction(CoreActionID.IMPORT_DATA).setEnabled(ActionConfiguration.NEVER);
    }
}
