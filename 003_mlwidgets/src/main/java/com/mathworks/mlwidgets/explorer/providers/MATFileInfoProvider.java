/*
 * Describes MAT-files in the Current Folder browser and wires up their load and save actions.
 * getFileInfo gives each file a workspace icon, a localized type name, a MATFileDetailPanel and a
 * new MATFileExtraInfo. configureActions attaches one runnable to both the core Open action and a
 * new Load action; that runnable loads every selected file. It also defines a Save action for a
 * single selected file, positions the new actions, and hides Open from the context menu while
 * keeping Open's code in place.
 */
package com.mathworks.mlwidgets.explorer.providers;

import com.mathworks.jmi.MLFileUtils;
import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionDefinition;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.Document;
import com.mathworks.matlab.api.explorer.FileInfo;
import com.mathworks.matlab.api.explorer.FileInfoProvider;
import com.mathworks.matlab.api.explorer.FileWithAttributes;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.extensions.matlab.MATFileUtils;
import com.mathworks.mlwidgets.explorer.model.actions.CoreMenuSection;
import com.mathworks.mlwidgets.workspace.util.WorkspaceIcon;

import java.util.List;

public final class MATFileInfoProvider implements FileInfoProvider, ActionProvider {

    /**
     * The Load and Save definitions are both placed in the OPEN menu section, each with a
     * localized label.
     */
    private static final ActionDefinition sLoadMatFile = new ActionDefinition("loadMatFile",
                                                                              CoreMenuSection.OPEN.getSection(),
                                                                              ExplorerResources.getString("matmenu.load.simple"));

    private static final ActionDefinition sSaveMatFile = new ActionDefinition("saveMatFile",
                                                                              CoreMenuSection.OPEN.getSection(),
                                                                              ExplorerResources.getString("matmenu.save.simple"));

    public boolean isApplicable(final FileWithAttributes file) {
        return !file.isDirectory() && MLFileUtils.isMatFile(file.getAbsolutePath());
    }

    public FileInfo getFileInfo(final FileWithAttributes file) {
        // Creates a new MATFileExtraInfo on each call, so each FileInfo keeps its own variable
        // list and read status.
        return new FileInfo(WorkspaceIcon.getDefaultIcon(), ExplorerResources.getString("matprovider.typeName"), new MATFileDetailPanel(), new MATFileExtraInfo(file.getFile()));
    }

    public void configureActions(final ActionRegistry registry) {
        final StatusRunnable<ActionInput> loadRunnable = new StatusRunnable<ActionInput>() {
            public Status run(final ActionInput data) {
                final List<Document> selection = (List<Document>) (List) data.getSelection();
                for (final Document doc : selection) {
                    // Loads the whole file, since no variable names are passed, unlike the detail
                    // panel's load of selected variables.
                    MATFileUtils.load(doc.getFile());
                }
                // Returns COMPLETED as soon as every load call has returned.
                return Status.COMPLETED;
            }
        };

        // Open and Load share the same runnable, so both behave the same for any selection of
        // files.
        registry.getAction(CoreActionID.OPEN).setCode(SelectionMode.EXPLICIT_MULTIPLE_FILE_SELECTION, loadRunnable);
        registry.defineAction(sLoadMatFile).setCode(SelectionMode.EXPLICIT_MULTIPLE_FILE_SELECTION, loadRunnable);
        registry.defineAction(sSaveMatFile).setCode(SelectionMode.EXPLICIT_SINGLE_FILE_SELECTION, new StatusRunnable<ActionInput>() {
            @Override
            public Status run(final ActionInput actionInput) {
                // In single-file mode the only selected item is at index 0. The action's component
                // is passed to save along with the file.
                MATFileUtils.save(actionInput.getComponent(), ((Document) actionInput.getSelection().get(0)).getFile());
                return Status.COMPLETED;
            }
        });
        // Both position calls take Load as their first argument, paired first with Open's
        // definition and then with Save.
        registry.setActionPosition(sLoadMatFile, registry.getAction(CoreActionID.OPEN).getDefinition());
        registry.setActionPosition(sLoadMatFile, sSaveMatFile);

        // Hide Open from the context menu for this file type.
        registry.getAction(CoreActionID.OPEN).setVisibleOnContextMenu(ActionConfiguration.NEVER);
    }
}
