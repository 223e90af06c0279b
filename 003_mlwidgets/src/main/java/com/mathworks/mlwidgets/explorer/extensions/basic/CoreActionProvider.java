/*
 * Combines the explorer's core action providers into one. The constructor builds the delegate
 * list, adding the external-open provider only outside MATLAB Online and then the read and write
 * providers. configureActions passes the same registry to each delegate in that order. formatLabel
 * builds the progress labels the delegates share.
 */
package com.mathworks.mlwidgets.explorer.extensions.basic;

import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;

public final class CoreActionProvider implements ActionProvider {

    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.explorer_resources.resources.RES_Explorer");

    /**
     * Iteration follows insertion order, so the delegates configure the registry as external, then
     * read, then write.
     */
    private final Collection<ActionProvider> fDelegateActionProviders;

    public CoreActionProvider() {
        fDelegateActionProviders = new ArrayList<>();
        if (!MatlabPlatformUtil.isMatlabOnline()) {
            fDelegateActionProviders.add(new CoreExternalActionProvider());
        }
        fDelegateActionProviders.add(new CoreReadActionProvider());
        fDelegateActionProviders.add(new CoreWriteActionProvider());
    }

    @Override
    public boolean isApplicable(FileSystemEntry entry) {
        return true;
    }

    @Override
    public void configureActions(ActionRegistry registry) {
        for (ActionProvider actionProvider : fDelegateActionProviders) {
            actionProvider.configureActions(registry);
        }
    }

    public static String formatLabel(String singleInputResourceKey, String multipleInputResourceKey, List<FileSystemEntry> selection) {
        // A selection of exactly one entry formats the single-input message with that entry's name
        // as argument {0}; an empty or multi-entry selection uses the multiple-input message
        // unformatted.
        if (selection.size() == 1) {
            return MessageFormat.format(ExplorerResources.getString(singleInputResourceKey), selection.get(0).getName());
        } else {
            return ExplorerResources.getString(multipleInputResourceKey);
        }
    }
}
