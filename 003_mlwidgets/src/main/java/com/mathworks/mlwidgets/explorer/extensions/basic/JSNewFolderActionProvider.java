/*
 * Defines a single New Folder action for the current folder browser, listed in the New menu
 * section with a folder icon. Its code picks a target folder in the same way as the new-file
 * action and creates a folder there through CfbFolderUtils.createNewFolder. It then asks
 * CFBCommunicator to add the entry and enter rename mode. An IOException is caught and turned into
 * a localized error message instead of propagating. isApplicable rejects zip or jar entries and
 * non-writable folders and accepts a null folder.
 */
package com.mathworks.mlwidgets.explorer.extensions.basic;

import com.mathworks.currentfolder.model.cfbicons.CfbIcons;
import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionDefinition;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.model.actions.ActionPredicates;
import com.mathworks.mlwidgets.explorer.model.actions.CoreMenuSection;
import com.mathworks.mlwidgets.explorer.util.CfbFolderUtils;

import java.io.IOException;
import java.util.List;

public class JSNewFolderActionProvider implements ActionProvider {
    /**
     * Null means there is no folder to check, so the result is true. A zip or jar entry, or a
     * folder the process cannot write, gives false.
     */
    @Override
    public boolean isApplicable(FileSystemEntry currentFolder) {
        if (currentFolder != null) {
            if (currentFolder.isZipOrJar() || !currentFolder.getLocation().toFile().canWrite()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void configureActions(ActionRegistry actionRegistry) {
        // The action's label comes from the context.newfolder resource, and its id is the fixed
        // string "newfoldersubmenu".
        final ActionDefinition newFileDefinition = new ActionDefinition("newfoldersubmenu",
                                                                    CoreMenuSection.NEW.getSection(),
                                                                    ExplorerResources.getString ("context.newfolder"),
                                                                    CfbIcons.JS_CFB_FOLDER_16.getIcon());

        final ActionConfiguration actionConfiguration = actionRegistry.defineAction(newFileDefinition);
        actionConfiguration.setVisibleOnContextMenu(ActionPredicates.either(ActionPredicates.EMPTY_SELECTION,
                                                           ActionPredicates.and(ActionPredicates.NOT_SEARCH_MODE,
                                                               ActionPredicates.ANY_DIRECTORIES_SELECTED,
                                                               ActionPredicates.SINGLE_SELECTION)));
        actionConfiguration.setCode(SelectionMode.SINGLE_FOLDER_SELECTION_OR_CURRENT_LOCATION, new StatusRunnable<ActionInput>() {
            @Override
            public Status run(ActionInput input) {
                List<FileSystemEntry> selection = input.getSelection();
                final FileSystemEntry targetLocation;
                // One selected folder becomes the parent. Any other selection, including none,
                // creates the folder in the browsed location.
                if (selection.size() == 1 && selection.get(0).isFolder()) {
                    targetLocation = selection.get(0);
                } else {
                    targetLocation = input.getLocation();
                }
                try {
                    // Rename mode is requested only after createNewFolder returns an entry; a
                    // thrown IOException skips it.
                    final FileSystemEntry newFolderEntry = CfbFolderUtils.createNewFolder(targetLocation);
                    CFBCommunicator.addEntryAndEnableRenameMode(newFolderEntry.getLocation());
                } catch (IOException ex) {
                    // The error is reported through CFBCommunicator with newfolder resource
                    // strings rather than rethrown.
                    String errorTitle = ExplorerResources.getString("newfolder.error.title");
                    String errorMessage = ExplorerResources.getString("newfolder.error");
                    CFBCommunicator.communicateError(errorTitle, errorMessage);
                }
                // The same status is returned on success and on failure.
                return Status.COMPLETED;
            }
        });

        actionConfiguration.setVisibleOnContextMenu(ActionConfiguration.ALWAYS);
    }
}
