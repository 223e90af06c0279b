/*
 * Makes the file explorer treat non-folder MAT-files, except in MATLAB Online, as workspace data:
 * a type name, a workspace icon and MATFileDetailPanel as the detail view. It also changes the
 * explorer's menu actions: Open and a new Load action read the selected files through
 * MATFileUtils.load, and a Save action writes to one selected file. The core open actions are
 * hidden from the context menu, and Import Data is moved among the new actions.
 */
package com.mathworks.mlwidgets.explorer.extensions.matlab;

import com.mathworks.jmi.MLFileUtils;
import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionDefinition;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.CoreFileDecoration;
import com.mathworks.matlab.api.explorer.CoreMenuSectionID;
import com.mathworks.matlab.api.explorer.FileDecorations;
import com.mathworks.matlab.api.explorer.FileDecorators;
import com.mathworks.matlab.api.explorer.FileInfoProvider;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.model.actions.ActionPredicates;
import com.mathworks.mlwidgets.explorer.model.actions.CoreMenuSection;
import com.mathworks.mlwidgets.explorer.util.MLFileSystemUtils;
import com.mathworks.mlwidgets.workspace.util.WorkspaceIcon;

import java.io.File;
import java.io.IOException;

public final class MATFileInfoProvider implements FileInfoProvider, ActionProvider
{

    /**
     * Load and Save are both defined in the Open menu section, under resource-based labels.
     */
    private static final ActionDefinition LOAD_MAT_FILE = new ActionDefinition("loadMatFile",
                                                                               CoreMenuSection.OPEN.getSection(),
                                                                               ExplorerResources.getString("matmenu.load.simple"));

    private static final ActionDefinition SAVE_MAT_FILE = new ActionDefinition("saveMatFile",
                                                                               CoreMenuSection.OPEN.getSection(),
                                                                               ExplorerResources.getString("matmenu.save.simple"));


    @Override
    public boolean isApplicable(final FileSystemEntry entry)
    {
        // In MATLAB Online this provider applies to nothing, so none of its decorations or actions
        // take effect there.
        if (MatlabPlatformUtil.isMatlabOnline())
        {
            return false;
        }

        return !entry.isFolder() && MLFileUtils.isMatFile(entry.getLocation().toString());
    }

    @Override
    public void configureDecorations(final FileSystemEntry entry, final FileDecorators decorators,
                                     final FileDecorations decorations)
    {
        decorators.set(CoreFileDecoration.TYPE_NAME, ExplorerResources.getString("typename.default.mat"));
        decorators.set(CoreFileDecoration.ICON, WorkspaceIcon.getDefaultIcon());
        // The entry is passed as the single constructor argument, which matches
        // MATFileDetailPanel(FileSystemEntry).
        decorators.set(CoreFileDecoration.DETAIL_PANEL, MATFileDetailPanel.class, new Object[]{entry});
    }

    @Override
    public void configureActions(ActionRegistry registry)
    {
        // Shared by the core Open action and by Load; each selected file is resolved and loaded on
        // its own, so an IOException skips that file and the loop goes on, and COMPLETED is
        // returned either way.
        StatusRunnable runnableOpen = new StatusRunnable<ActionInput>()
        {
            @Override
            public Status run(ActionInput actionInput)
            {
                for (FileSystemEntry entry: actionInput.getSelection())
                {
                    try
                    {
                        FileSystemEntry matFile = MLFileSystemUtils.getMatlabAccessibleEntry(entry);
                        MATFileUtils.load(new File(matFile.getLocation().toString()));
                    }
                    catch (IOException e)
                    {
                        //Fail silently.
                    }
                }

                return Status.COMPLETED;
            }
        };
        //Opening a MAT-file loads its variables.
        ActionConfiguration coreOpenConfig = registry.getAction(CoreActionID.OPEN);
        coreOpenConfig.setCode(SelectionMode.EXPLICIT_MULTIPLE_FILE_SELECTION, runnableOpen);

        ActionConfiguration openConfig = registry.defineAction(LOAD_MAT_FILE);
        openConfig.setCode(SelectionMode.EXPLICIT_MULTIPLE_FILE_SELECTION, runnableOpen);

        ActionConfiguration saveConfig = registry.defineAction(SAVE_MAT_FILE);
        // Enabled only for locations on the real file system; the single-file mode makes get(0)
        // the one selected entry.
        saveConfig.setEnabled(ActionPredicates.ALL_REAL_FILE_SYSTEM_LOCATIONS);
        saveConfig.setCode(SelectionMode.EXPLICIT_SINGLE_FILE_SELECTION, new StatusRunnable<ActionInput>()
                {
                    @Override
                    public Status run(ActionInput actionInput)
                    {
                        FileSystemEntry nextEntry = actionInput.getSelection().get(0);
                        MATFileUtils.save(actionInput.getComponent(), new File(nextEntry.getLocation().toString()));
                        return Status.COMPLETED;
                    }
                });
        registry.setActionPosition(LOAD_MAT_FILE, registry.getAction(CoreActionID.OPEN).getDefinition());

        // Open is hidden from the context menu because Load, placed next to it above, runs the
        // same code; Open As Text is disabled and hidden, and Open Outside MATLAB is hidden.
        registry.getAction(CoreActionID.OPEN).setVisibleOnContextMenu(ActionConfiguration.NEVER);
        registry.getAction(CoreActionID.OPEN_AS_TEXT).setEnabled(ActionConfiguration.NEVER);
        registry.getAction(CoreActionID.OPEN_AS_TEXT).setVisibleOnContextMenu(ActionConfiguration.NEVER);
        registry.getAction(CoreActionID.OPEN_OUTSIDE_MATLAB).setVisibleOnContextMenu(ActionConfiguration.NEVER);

        // Import Data is moved into the Open section; Load is then positioned relative to Import
        // Data, and Import Data relative to Save, so the three sit together in that section.
        registry.getAction(CoreActionID.IMPORT_DATA).setSection(registry.getMenuSection(CoreMenuSectionID.OPEN));
        registry.setActionPosition(LOAD_MAT_FILE,
                                   registry.getAction(CoreActionID.IMPORT_DATA).getDefinition());
        registry.setActionPosition(registry.getAction(CoreActionID.IMPORT_DATA).getDefinition(),
                                   SAVE_MAT_FILE);
    }
}
