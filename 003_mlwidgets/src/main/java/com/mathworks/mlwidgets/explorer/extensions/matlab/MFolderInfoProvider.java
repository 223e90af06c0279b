/*
 * Handles every folder outside MATLAB Online. It gives each one a fixed localized type name and a
 * description from H1Retriever, and it turns off Open as Text both as an action and on the context
 * menu.
 */
package com.mathworks.mlwidgets.explorer.extensions.matlab;

import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.CoreFileDecoration;
import com.mathworks.matlab.api.explorer.FileDecorations;
import com.mathworks.matlab.api.explorer.FileDecorators;
import com.mathworks.matlab.api.explorer.FileInfoProvider;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;

public final class MFolderInfoProvider implements FileInfoProvider, ActionProvider {

    public boolean isApplicable(final FileSystemEntry file) {
        // In MATLAB Online this provider adds nothing for any folder.
        if (MatlabPlatformUtil.isMatlabOnline()) {
            return false;
        }
        return file.isFolder();
    }

    public void configureDecorations(final FileSystemEntry file, final FileDecorators decorators, final FileDecorations declarations) {
        decorators.set(CoreFileDecoration.TYPE_NAME, ExplorerResources.getString("typename.default.Folder"));
        // The description is filled in by H1Retriever, the same retriever MFileInfoProvider uses
        // for files.
        decorators.set(CoreFileDecoration.DESCRIPTION, new H1Retriever(file));
    }

    public void configureActions(ActionRegistry actionRegistry) {
        actionRegistry.getAction(CoreActionID.OPEN_AS_TEXT).setEnabled(ActionConfiguration.NEVER);
        // Hides the menu item as well as disabling it, so folders do not show a greyed-out entry.
        actionRegistry.getAction(CoreActionID.OPEN_AS_TEXT).setVisibleOnContextMenu(ActionConfiguration.NEVER);
    }

}
