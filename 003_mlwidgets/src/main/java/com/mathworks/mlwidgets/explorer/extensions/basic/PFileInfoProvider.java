/*
 * Outside MATLAB Online, recognises non-folder P-files from their path and turns off the actions
 * that would open, edit or import them. It adds no decorations.
 */
package com.mathworks.mlwidgets.explorer.extensions.basic;

import com.mathworks.fileutils.MLFileUtils;
import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.FileDecorations;
import com.mathworks.matlab.api.explorer.FileDecorators;
import com.mathworks.matlab.api.explorer.FileInfoProvider;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;

/**
 * Provides information for PFiles.
 *
 */
public class PFileInfoProvider implements FileInfoProvider, ActionProvider {

    @Override
    public boolean isApplicable(FileSystemEntry file) {
        // In MATLAB Online the provider never applies, so these action restrictions are not
        // installed there.
        if(MatlabPlatformUtil.isMatlabOnline()){
            return false;
        }
        // Folders are excluded before the path test, so a folder with a P-file-like name is not
        // matched.
        return !file.isFolder() && MLFileUtils.isPFile(file.getLocation().toString());
    }

    @Override
    public void configureDecorations(FileSystemEntry file,
            FileDecorators decorators, FileDecorations decorations) {
    }

    @Override
    public void configureActions(ActionRegistry registry) {
        // Can't edit them
        registry.getAction(CoreActionID.OPEN_AS_TEXT).setEnabled(ActionConfiguration.NEVER);
        // Opening outside MATLAB is disabled and also hidden from the context menu, unlike the
        // other actions, which stay visible but disabled.
        registry.getAction(CoreActionID.OPEN_OUTSIDE_MATLAB).setEnabled(ActionConfiguration.NEVER);
        registry.getAction(CoreActionID.OPEN_OUTSIDE_MATLAB).setVisibleOnContextMenu(ActionConfiguration.NEVER);
        // Plain Open is disabled as well, so there is no route from the explorer that opens a
        // P-file.
        registry.getAction(CoreActionID.OPEN).setEnabled(ActionConfiguration.NEVER);
        // Don't import them
        registry.getAction(CoreActionID.IMPORT_DATA).setEnabled(ActionConfiguration.NEVER);
    }

}
