/*
 * Sets the code of the core rename action so that, for an explicit single selection, the selected
 * entries' locations are passed to CFBCommunicator.putToRename. The provider applies to every
 * entry, and configureActions is what installs this code on the registry's rename action.
 */
package com.mathworks.mlwidgets.explorer.extensions.basic;

import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;

import java.util.ArrayList;
import java.util.List;

public class EmbeddedJSCFBRenameActionProvider implements ActionProvider {

    public EmbeddedJSCFBRenameActionProvider() {
    }

    @Override
    public boolean isApplicable(FileSystemEntry entry) {
        // Returns true for any entry, so folders and archives get this rename code too.
        return true;
    }

    @Override
    public void configureActions(final ActionRegistry actionRegistry) {
        configureRenameAction(actionRegistry);
    }

    private void configureRenameAction(final ActionRegistry registry) {
        // Only the explicit-single-selection code of the existing rename configuration is set
        // here.
        final ActionConfiguration rename = registry.getAction(CoreActionID.RENAME);
        rename.setCode(SelectionMode.EXPLICIT_SINGLE_SELECTION, new StatusRunnable<ActionInput>() {
            @Override
            public Status run(ActionInput input) {
                CFBCommunicator.putToRename(getFileLocations(input));
                // Reports completion right after the hand-off, without checking any result.
                return Status.COMPLETED;
            }
        });
    }

    /**
     * @param actionInput ActionInput of rename
     * @return List of file locations of rename operation
     */
    private static List<FileLocation> getFileLocations(ActionInput actionInput) {
        // Keeps locations in selection order, and an empty selection yields an empty list.
        List<FileLocation> fileLocations = new ArrayList<FileLocation>();
        for (FileSystemEntry fsEntry : actionInput.getSelection()) {
            fileLocations.add(fsEntry.getLocation());
        }
        return fileLocations;
    }

}
