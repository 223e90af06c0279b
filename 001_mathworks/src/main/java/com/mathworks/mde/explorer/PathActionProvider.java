package com.mathworks.mde.explorer;

import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.FileSystemEntry;

/**
 * The desktop's search-path actions (add or remove a folder, with or without its subfolders) for
 * the Current Folder and the editor's document tabs: those of the file browser's path provider.
 */
public final class PathActionProvider implements ActionProvider {
    /**
     * Every call goes to the file browser's own path provider, so this applies to the same entries
     * and defines the same actions.
     */
    private final ActionProvider fPath = new com.mathworks.mlwidgets.explorer.extensions.matlab.PathActionProvider();

    @Override
    public boolean isApplicable(FileSystemEntry entry) {
        return fPath.isApplicable(entry);
    }

    @Override
    public void configureActions(ActionRegistry registry) {
        fPath.configureActions(registry);
    }
}
