package com.mathworks.mlwidgets.explorer.extensions.matlab;

import com.mathworks.jmi.MLFileUtils;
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
 * {@link FileInfoProvider} for MEX-files.
 */

public class MEXFileInfoProvider implements FileInfoProvider, ActionProvider {
    /**
     * Applicable if not a folder and it is a MEX-file, except in MATLAB Online.
     *
     * @param file any file that the action framework picks up.
     * @return true iff the file is a MEX-file. Otherwise false.
     */
    public boolean isApplicable(final FileSystemEntry file) {
        // MEX-files get no special handling in MATLAB Online.
        if (MatlabPlatformUtil.isMatlabOnline()) {
            return false;
        }
        return !file.isFolder() && MLFileUtils.isMexFile(file.getLocation().toString());
    }

    public void configureDecorations(final FileSystemEntry file, final FileDecorators decorators, final FileDecorations declarations) {
    }

    /**
     * MEX-files are binaries, so opening, text viewing, external opening and import are all
     * disabled.
     */
    public void configureActions(ActionRegistry registry) {
        registry.getAction(CoreActionID.OPEN_AS_TEXT).setEnabled(ActionConfiguration.NEVER);
        registry.getAction(CoreActionID.OPEN_OUTSIDE_MATLAB).setEnabled(ActionConfiguration.NEVER);

        registry.getAction(CoreActionID.OPEN).setEnabled(ActionConfiguration.NEVER);
        registry.getAction(CoreActionID.IMPORT_DATA).setEnabled(ActionConfiguration.NEVER);
    }
}
