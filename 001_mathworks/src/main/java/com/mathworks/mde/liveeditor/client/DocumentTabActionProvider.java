/*
 * Relabels the folder actions in a document tab's context menu so that each one names the edited
 * file's folder, and hides the provider entirely when running in MATLAB Online. The folder path is
 * shortened once in the constructor and reused for every label. Each label comes from the Live
 * Editor resource bundle, with that path passed to MessageFormat as the first format argument.
 */
package com.mathworks.mde.liveeditor.client;

import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;
import com.mathworks.util.FileUtils;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public final class DocumentTabActionProvider implements ActionProvider {
    private final String fFolderPath;
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.liveeditor.resources.RES_LiveEditor"); //;NON-NLS

    public DocumentTabActionProvider(String folderPath) {
        // Truncating here means configureActions can rebuild labels repeatedly without shortening
        // the path again.
        fFolderPath = FileUtils.truncatePathname(folderPath, 22, 4);
    }

    /**
     * The entry is ignored, so the answer depends only on the platform.
     */
    public boolean isApplicable(FileSystemEntry entry) {
        if (MatlabPlatformUtil.isMatlabOnline()) {
            return false;
        }
        return true;
    }

    public void configureActions(ActionRegistry actions) {
        actions.getAction(CoreActionID.CD_TO_LOCATION).setLabel(MessageFormat.format(BUNDLE.getString("documentContextMenu.ChangeCurrentFolder"), fFolderPath));
        actions.getAction(CoreActionID.ADD_CONTAINING_FOLDER_TO_PATH).setLabel(MessageFormat.format(BUNDLE.getString("documentContextMenu.AddFolderToPath"), fFolderPath));
        actions.getAction(CoreActionID.REMOVE_CONTAINING_FOLDER_FROM_PATH).setLabel(MessageFormat.format(BUNDLE.getString("documentContextMenu.RemoveFolderFromPath"), fFolderPath));
    }
}
