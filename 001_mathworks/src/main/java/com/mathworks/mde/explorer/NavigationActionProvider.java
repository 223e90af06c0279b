package com.mathworks.mde.explorer;

import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.FileSystemEntry;

/**
 * The desktop's navigation actions (back, forward, up one level, change folder) for the Current
 * Folder and the editor's document tabs: those of the file browser's navigation provider.
 */
public final class NavigationActionProvider implements ActionProvider {
    /**
     * Every call goes to the file browser's own navigation provider, so this applies to the same
     * entries and defines the same actions.
     */
    private final ActionProvider fNavigation =
            new com.mathworks.mlwidgets.explorer.extensions.basic.NavigationActionProvider();

    @Override
    public boolean isApplicable(FileSystemEntry entry) {
        return fNavigation.isApplicable(entry);
    }

    @Override
    public void configureActions(ActionRegistry registry) {
        fNavigation.configureActions(registry);
    }
}
