/*
 * Registers the file explorer's navigation actions: go to the folder of a selected file found by
 * search, back, forward, and up one level. Back, forward and up each come in two variants, with
 * and without text. The variants in a pair share the same enable predicate and code and differ
 * only in context-menu visibility. Back and forward check that the target still exists before
 * moving and show an error dialog if the move cannot be made.
 */
package com.mathworks.mlwidgets.explorer.extensions.basic;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.model.actions.ActionPredicates;
import com.mathworks.mlwidgets.explorer.model.actions.TableActionInput;
import com.mathworks.mlwidgets.explorer.model.navigation.InvalidLocationException;
import com.mathworks.mlwidgets.explorer.widgets.table.FileTable;
import com.mathworks.mwswing.MJOptionPane;

import java.text.MessageFormat;

import javax.swing.JComponent;

public final class NavigationActionProvider implements ActionProvider {

    /**
     * Returns true, so these actions are offered for every entry.
     */
    public boolean isApplicable(final FileSystemEntry file) {
        return true;
    }

    public void configureActions(final ActionRegistry registry) {
        // Change to the folder containing the selected file
        ActionConfiguration cdAction = registry.getAction(CoreActionID.CD_TO_LOCATION);
        // The action is enabled only when all of these hold: one selected entry that is not a
        // folder, search mode, a selection outside the current folder, and real file system
        // locations.
        cdAction.setEnabled(ActionPredicates.and(
                ActionPredicates.SINGLE_SELECTION,
                ActionPredicates.NO_DIRECTORIES,
                ActionPredicates.IN_SEARCH_MODE,
                ActionPredicates.NOT_ALL_IN_CURRENT_DIRECTORY,
                ActionPredicates.ALL_REAL_FILE_SYSTEM_LOCATIONS
                ));
        cdAction.setCode(SelectionMode.EXPLICIT_SINGLE_FILE_SELECTION, new StatusRunnable<ActionInput>() {
            @Override
            public Status run(ActionInput input) {
                // SINGLE_SELECTION guarantees exactly one entry. For example, selecting
                // /proj/src/a.m makes /proj/src the MATLAB current directory.
                final FileLocation parent = input.getSelection().get(0).getLocation().getParent();
                MatlabPath.setCurrentDirectory(parent.toFile());
                return Status.COMPLETED;
            }
        });

        // Override back and forth buttons
        ActionConfiguration backButton = registry.getAction(CoreActionID.BACK);
        // The text variant is always shown on the context menu. The BACK_NO_TEXT variant below is
        // never shown there.
        backButton.setVisibleOnContextMenu(ActionConfiguration.ALWAYS);
        backButton.setEnabled(ActionPredicates.HAS_PREVIOUS_LOCATION);
        backButton.setCode(SelectionMode.NOT_SELECTION_SENSITIVE, new StatusRunnable<ActionInput>() {
            @Override
            public Status run(ActionInput input) {
                return runBack(input);
            }
        });

        // The variable is reused to configure the text-less variant in the same way.
        backButton = registry.getAction(CoreActionID.BACK_NO_TEXT);
        backButton.setVisibleOnContextMenu(ActionConfiguration.NEVER);
        backButton.setEnabled(ActionPredicates.HAS_PREVIOUS_LOCATION);
        backButton.setCode(SelectionMode.NOT_SELECTION_SENSITIVE, new StatusRunnable<ActionInput>() {
            @Override
            public Status run(ActionInput input) {
                return runBack(input);
            }
        });

        ActionConfiguration forwardButton = registry.getAction(CoreActionID.FORWARD);
        forwardButton.setEnabled(ActionPredicates.HAS_NEXT_LOCATION);
        forwardButton.setVisibleOnContextMenu(ActionConfiguration.ALWAYS);
        forwardButton.setCode(SelectionMode.NOT_SELECTION_SENSITIVE, new StatusRunnable<ActionInput>() {
            @Override
            public Status run(ActionInput input) {
                return runForward(input);
            }
        });

        forwardButton = registry.getAction(CoreActionID.FORWARD_NO_TEXT);
        forwardButton.setEnabled(ActionPredicates.HAS_NEXT_LOCATION);
        forwardButton.setVisibleOnContextMenu(ActionConfiguration.NEVER);
        forwardButton.setCode(SelectionMode.NOT_SELECTION_SENSITIVE, new StatusRunnable<ActionInput>() {
            @Override
            public Status run(ActionInput input) {
                return runForward(input);
            }
        });

        ActionConfiguration upButton = registry.getAction(CoreActionID.UP_ONE_LEVEL);
        upButton.setEnabled(ActionPredicates.HAS_PARENT_LOCATION);
        upButton.setVisibleOnContextMenu(ActionConfiguration.ALWAYS);
        upButton.setCode(SelectionMode.NOT_SELECTION_SENSITIVE, new StatusRunnable<ActionInput>() {
            @Override
            public Status run(ActionInput input) {
                // The parent of the folder currently shown becomes the MATLAB current directory.
                // HAS_PARENT_LOCATION keeps this from running when there is no parent.
                final FileLocation parent = input.getLocation().getLocation().getParent();
                MatlabPath.setCurrentDirectory(parent.toFile());
                return Status.COMPLETED;
            }
        });

        upButton = registry.getAction(CoreActionID.UP_ONE_LEVEL_NO_TEXT);
        upButton.setEnabled(ActionPredicates.HAS_PARENT_LOCATION);
        upButton.setVisibleOnContextMenu(ActionConfiguration.NEVER);
        upButton.setCode(SelectionMode.NOT_SELECTION_SENSITIVE, new StatusRunnable<ActionInput>() {
            @Override
            public Status run(ActionInput input) {
                final FileLocation parent = input.getLocation().getLocation().getParent();
                MatlabPath.setCurrentDirectory(parent.toFile());
                return Status.COMPLETED;
            }
        });
    }

    /**
     * Casts the input to TableActionInput, so the action must run from a file table. If there is
     * no next location, nothing happens. Otherwise the code checks that the location exists and
     * then moves to it. A missing location or an InvalidLocationException shows the error dialog.
     * The method returns COMPLETED in every case.
     */
    private Status runForward (ActionInput input) {
        FileTable table = ((TableActionInput) input).getTable();
        final FileLocation nextLocation = table.getContext().getNextLocation();
        final FileSystem system = table.getContext().getSystem();
        if (nextLocation != null) {
            boolean success = false;
            // A location that has since been deleted is reported as an error without attempting
            // the move.
            if (system.exists(nextLocation)) {
                try {
                    table.getContext().setLocation(table.getContext().getNextLocation());
                    success = true;
                } catch (InvalidLocationException e) {
                    success = false;
                }
            }
            if (!success) {
                error(table, "backForward.error", "backForward.error.title", nextLocation.toString()); //$NON-NLS-1$
            }
        }
        return Status.COMPLETED;
    }

    /**
     * Mirrors runForward, but moves with goBack on the context rather than setLocation. The error
     * dialog is parented on the input's component rather than on the table.
     */
    private Status runBack (ActionInput input) {
        FileTable table = ((TableActionInput) input).getTable();
        final FileLocation lastLocation = table.getContext().getLastLocation();
        final FileSystem system = table.getContext().getSystem();
        if (lastLocation != null) {
            boolean success = false;
            if (system.exists(lastLocation)) {
                try {
                    table.getContext().goBack();
                    success = true;
                } catch (InvalidLocationException e) {
                    success = false;
                }
            }
            if (!success) {
                // The failed location's string is passed as the first argument of the message
                // pattern.
                error(input.getComponent(), "backForward.error", "backForward.error.title", lastLocation.toString()); //$NON-NLS-1$
            }
        }
        return Status.COMPLETED;
    }

    /**
     * Looks up the message and title text by key, then fills the message pattern's placeholders
     * from args with MessageFormat. For example, a pattern containing {0} receives the location
     * string.
     */
    private static void error(JComponent parent, String messageKey, String titleKey, Object... args){
        MJOptionPane.showMessageDialog(parent,
                MessageFormat.format(ExplorerResources.getString(messageKey), args),
                ExplorerResources.getString(titleKey),
                MJOptionPane.ERROR_MESSAGE);
    }
}
