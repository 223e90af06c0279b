/*
 * In MATLAB Online, replaces the Delete action's code for any entry so that deleted files go to
 * the recycle bin or trash instead of being removed outright.
 */
package com.mathworks.mlwidgets.explorer.extensions.basic;

import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.mlwidgets.explorer.util.UiFileTransferType;

/**
 * MatlabOnline only actions
 *
 */
public final class MatlabOnlineWriteActionProvider implements ActionProvider {

    @Override
    public boolean isApplicable(FileSystemEntry fileSystemEntry) {
        return MatlabPlatformUtil.isMatlabOnline();
    }

    @Override
    public void configureActions(ActionRegistry actionRegistry) {
        configureDeleteAction(actionRegistry);
    }

    private void configureDeleteAction(ActionRegistry registry) {
        ActionConfiguration delete = registry.getAction(CoreActionID.DELETE);
        // Only the code for explicit multiple selections is replaced; enablement and visibility of
        // Delete are left as other providers set them.
        delete.setCode(SelectionMode.EXPLICIT_MULTIPLE_SELECTION, new DeleteActionCode(UiFileTransferType.RECYCLE_OR_TRASH));
    }

}
