/*
 * Marks figure files as unsuitable for text-oriented actions. It is never applicable in MATLAB
 * Online. Otherwise it applies to any non-folder entry whose path MLFileUtils recognizes as a
 * figure file. For these files it adds no decorations and permanently disables opening as text,
 * opening outside MATLAB, and importing data.
 */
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

public class FIGFileInfoProvider implements FileInfoProvider, ActionProvider {
    @Override
    public boolean isApplicable(final FileSystemEntry file) {
        if (MatlabPlatformUtil.isMatlabOnline()) {
            return false;
        }

        // The check works on the location's string form, so folders are excluded first.
        return !file.isFolder() && MLFileUtils.isFigFile(file.getLocation().toString());
    }

    @Override
    public void configureDecorations(final FileSystemEntry file, final FileDecorators decorators, final FileDecorations decorations) {
        // nothing to do
    }

    @Override
    public void configureActions(final ActionRegistry actions) {
        // NEVER disables these actions outright rather than making them depend on the selection.
        actions.getAction(CoreActionID.OPEN_AS_TEXT).setEnabled(ActionConfiguration.NEVER);
        actions.getAction(CoreActionID.OPEN_OUTSIDE_MATLAB).setEnabled(ActionConfiguration.NEVER);
        actions.getAction(CoreActionID.IMPORT_DATA).setEnabled(ActionConfiguration.NEVER);
    }
}
