/*
 * Adds one New-menu action per file template and picks where the templates come from by reading a
 * current-folder setting each time actions are configured. configureActions reads the
 * IsJSCurrentFolderInstance setting and takes the matching registry from ExtensionRegistryFactory.
 * It then defines an action for each template; that action resolves a target folder and hands
 * creation to UiFileSystemUtils.createNewFile. Success and failure come back through callbacks
 * that report to CFBCommunicator, and a success also passes the template to DefaultContentHandler.
 * isApplicable separately rules out archive entries and folders the process cannot write.
 */
package com.mathworks.mlwidgets.explorer.extensions.basic;

import com.mathworks.currentfolder.model.registry.ExtensionRegistryFactory;
import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionDefinition;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.IconProvider;
import com.mathworks.matlab.api.explorer.NewFileTemplate;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.model.actions.ActionPredicates;
import com.mathworks.mlwidgets.explorer.model.actions.CoreMenuSection;
import com.mathworks.mlwidgets.explorer.util.UiFileSystemUtils;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingNotFoundException;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.services.settings.SettingTypeException;
import com.mathworks.util.Log;
import com.mathworks.util.ParameterRunnable;

import java.io.IOException;
import java.util.List;

/**
 * Patches the New menu with one item per template in {@link ExtensionRegistry#getNewFileTemplates()}.
 * Each item asks that particular {@link NewFileTemplate} to create the file in the selected or currently browsed folder.
 */
public final class JSNewFileActionProvider implements ActionProvider {
    /**
     * A null folder is accepted. Otherwise the result is false for a zip or jar entry or for a
     * directory whose java.io.File is not writable, so a read-only folder returns false.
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
        // Feature toggle for the JS current folder browser instance.
        Boolean isJsCfbFeatureOn = false;
        // The flag lives under matlab/desktop/currentfolder. A missing setting or a wrong type is
        // logged and leaves the flag false, so the online registry below is used.
        try {
            SettingPath cfbSettingNode = new SettingPath(new SettingPath(), new String[]{"matlab", "desktop", "currentfolder"});
            Setting<Boolean> isJSCurrentFolderInstance = new Setting<Boolean>(cfbSettingNode, "IsJSCurrentFolderInstance");
            isJsCfbFeatureOn = isJSCurrentFolderInstance.get();
        } catch (SettingNotFoundException | SettingTypeException e) {
            Log.logException(e);
        }

        ExtensionRegistry extensions;
        if (isJsCfbFeatureOn) {
            extensions = ExtensionRegistryFactory.createJsCfbRegistry();
        } else {
            extensions = ExtensionRegistryFactory.createMatlabOnlineRegistry();
        }

        List<NewFileTemplate> newFileTemplates = extensions.getNewFileTemplates();
        // Each template gets its own action. The loop variable is final so that the callbacks
        // below create files from that same template.
        for(final NewFileTemplate newFileTemplate : newFileTemplates) {
            final String name = newFileTemplate.getName();
            final String className = newFileTemplate.getClass().getName();
            // The id is "new." plus the class name after its last dot, so a class a.b.FooTemplate
            // gives "new.FooTemplate". With no dot, lastIndexOf returns -1, -1 + 1 = 0, and the
            // full name is kept.
            final String id = "new." + className.substring(className.lastIndexOf('.') + 1);
            ActionDefinition definition;
            // Only templates that also implement IconProvider get an icon; the rest use the
            // constructor without one.
            if (newFileTemplate instanceof IconProvider) {
                definition = new ActionDefinition(id, CoreMenuSection.NEW.getSection(), name, ((IconProvider) newFileTemplate).getIcon());
            } else {
                definition = new ActionDefinition(id, false, CoreMenuSection.NEW.getSection(), name);
            }
           ActionConfiguration  actionConfiguration = actionRegistry.defineAction(definition);
            // Whether the action can be clicked is governed by ALL_REAL_FILE_SYSTEM_LOCATIONS.
            // This is distinct from isApplicable, which decides whether the provider applies at
            // all.
            actionConfiguration.setEnabled(ActionPredicates.ALL_REAL_FILE_SYSTEM_LOCATIONS);
            actionConfiguration.setCode(SelectionMode.SINGLE_FOLDER_SELECTION_OR_CURRENT_LOCATION, new StatusRunnable<ActionInput>() {
                @Override
                public Status run(ActionInput input) {
                    List<FileSystemEntry> selection = input.getSelection();
                    final FileSystemEntry targetLocation;
                    // A target is taken from the selection only when it is exactly one folder. A
                    // selected file, two selected folders or an empty selection all fall back to
                    // the browsed location.
                    if (selection.size() == 1 && selection.get(0).isFolder()) {
                        targetLocation = selection.get(0);
                    } else {
                        targetLocation = input.getLocation();
                    }
                    // Creation goes to the target's file system and location. The first callback
                    // receives the created entry, and the second receives any IOException.
                    UiFileSystemUtils.createNewFile(newFileTemplate, targetLocation.getSystem(), targetLocation.getLocation(),
                            new ParameterRunnable<FileSystemEntry>() {
                                @Override
                                public void run(FileSystemEntry file) {
                                    CFBCommunicator.addEntryAndEnableRenameMode(file.getLocation());
                                    // The entry is shown in rename mode before the template is
                                    // handed to DefaultContentHandler.
                                    DefaultContentHandler.setFileToUpdate(newFileTemplate);
                                }
                            },
                            new ParameterRunnable<IOException>() {
                                @Override
                                public void run(IOException x) {
                                    // Failures reach the user only as a localized title and
                                    // message; the exception itself is not shown.
                                    String errorTitle = ExplorerResources.getString("newfile.error.title");
                                    String errorMessage = ExplorerResources.getString("newfile.error");
                                    CFBCommunicator.communicateError(errorTitle, errorMessage);
                                }
                            });

                    // COMPLETED is returned whatever createNewFile does, because outcomes are
                    // reported only through the callbacks above.
                    return Status.COMPLETED;
                }
            });
            actionConfiguration.setVisibleOnContextMenu(ActionConfiguration.ALWAYS);
        }
    }
}
