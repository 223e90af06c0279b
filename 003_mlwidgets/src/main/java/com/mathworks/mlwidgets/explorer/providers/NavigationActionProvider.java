/*
 * Sets up the explorer's navigation actions for every file, since isApplicable always returns
 * true. The actions are "change to location" for a search result, Back, Forward and Up One Level.
 * Each reaches the explorer context through a cast of the input to ActionInputImpl. A failed move
 * shows a dialog and still returns Status.COMPLETED, except Up One Level, which turns a failure
 * into an IllegalStateException. The shared error helper builds the localized dialogs.
 */
package com.mathworks.mlwidgets.explorer.providers;

import static com.mathworks.matlab.api.explorer.ActionConfiguration.ALWAYS;
import static com.mathworks.mlwidgets.explorer.actions.ActionPredicates.HAS_NEXT_LOCATION;
import static com.mathworks.mlwidgets.explorer.actions.ActionPredicates.HAS_PARENT_LOCATION;
import static com.mathworks.mlwidgets.explorer.actions.ActionPredicates.HAS_PREVIOUS_LOCATION;
import static com.mathworks.mlwidgets.explorer.actions.ActionPredicates.IN_SEARCH_MODE;
import static com.mathworks.mlwidgets.explorer.actions.ActionPredicates.NOT_ALL_IN_CURRENT_DIRECTORY;
import static com.mathworks.mlwidgets.explorer.actions.ActionPredicates.NO_DIRECTORIES;
import static com.mathworks.mlwidgets.explorer.actions.ActionPredicates.SINGLE_SELECTION;
import static com.mathworks.mlwidgets.explorer.actions.ActionPredicates.and;

import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.Document;
import com.mathworks.matlab.api.explorer.DocumentLocation;
import com.mathworks.matlab.api.explorer.FileWithAttributes;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mlwidgets.explorer.DocumentTable;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.actions.ActionInputImpl;
import com.mathworks.mlwidgets.explorer.control.DocumentUtils;
import com.mathworks.mlwidgets.explorer.control.FileNamespace;
import com.mathworks.mlwidgets.explorer.model.InvalidLocationException;
import com.mathworks.mwswing.MJOptionPane;

import java.text.MessageFormat;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

public final class NavigationActionProvider implements ActionProvider {
    @Override
    public boolean isApplicable(FileWithAttributes target) {
        return true;
    }

    @Override
    public void configureActions(final ActionRegistry actionRegistry) {
        final ActionConfiguration cdToAction = actionRegistry.getAction(CoreActionID.CD_TO_LOCATION);
        // The action is enabled only when all four predicates hold for the current selection.
        cdToAction.setEnabled(and(SINGLE_SELECTION, NO_DIRECTORIES, IN_SEARCH_MODE, NOT_ALL_IN_CURRENT_DIRECTORY));
        cdToAction.setCode(SelectionMode.EXPLICIT_SINGLE_FILE_SELECTION, new StatusRunnable<ActionInput>() {
                @Override
                public Status run(ActionInput input) {
                    // The target is the parent folder of the single selected file, resolved
                    // through the FileNamespace instance.
                    DocumentLocation loc = FileNamespace.getInstance().getLocation(((Document)input.getSelection().get(0)).getFile().getParentFile());
                    try {
                        ((ActionInputImpl)input).getContext().setLocation(loc);
                    } catch (InvalidLocationException e) {
                        // If the location is rejected, a warning quoting the folder path is shown,
                        // and the action still reports completion.
                        MJOptionPane.showMessageDialog(input.getComponent(),
                                                       MessageFormat.format(ExplorerResources.getString("changedir.error"), "'" + loc.getPath() + "'"),
                                                       ExplorerResources.getString("changedir.error.title"), JOptionPane.WARNING_MESSAGE);
                    }
                    return Status.COMPLETED;
                }
            });

        final ActionConfiguration backAction = actionRegistry.getAction(CoreActionID.BACK);
        backAction.setVisibleOnContextMenu(ALWAYS);
        backAction.setEnabled(HAS_PREVIOUS_LOCATION);
        backAction.setCode(SelectionMode.NOT_SELECTION_SENSITIVE, new StatusRunnable<ActionInput>() {
                @Override
                public Status run(ActionInput input) {
                    final DocumentTable table = ((ActionInputImpl)input).getTable();
                    // With no previous location, Back does nothing and completes.
                    if (table.getContext().getLastLocation() != null) {
                        boolean navigated = false;
                        // A previous folder that no longer exists is not visited. Both a missing
                        // folder and an InvalidLocationException lead to the error dialog naming
                        // that folder's path.
                        if (DocumentUtils.getFile(table.getContext().getLastLocation()).exists()) {
                            try {
                                table.getContext().goBack();
                                navigated = true;
                            } catch (InvalidLocationException ex) {
                            }
                        }
                        if (!navigated) {
                            error(input.getComponent(), "backForward.error", "backForward.error.title",
                                    DocumentUtils.getFile(table.getContext().getLastLocation()).getAbsolutePath());
                        }
                    }
                    return Status.COMPLETED;
                }
            });

        final ActionConfiguration forwardAction = actionRegistry.getAction(CoreActionID.FORWARD);
        forwardAction.setEnabled(HAS_NEXT_LOCATION);
        forwardAction.setVisibleOnContextMenu(ALWAYS);
        forwardAction.setCode(SelectionMode.NOT_SELECTION_SENSITIVE, new StatusRunnable<ActionInput>() {
                @Override
                public Status run(ActionInput input) {
                    DocumentTable table = ((ActionInputImpl)input).getTable();
                    if (table.getContext().getNextLocation() != null) {
                        boolean navigated = false;
                        if (DocumentUtils.getFile(table.getContext().getNextLocation()).exists()) {
                            try {
                                // Forward moves by setting the next location as the current one,
                                // rather than through a dedicated forward call like goBack.
                                table.getContext().setLocation(table.getContext().getNextLocation());
                                navigated = true;
                            } catch (InvalidLocationException ex) {
                            }
                        }

                        if (!navigated) {
                            // This dialog is parented to the table, while Back uses the input
                            // component.
                            error(table, "backForward.error", "backForward.error.title",
                                  DocumentUtils.getFile(table.getContext().getNextLocation()).getAbsolutePath());
                        }
                    }
                    return Status.COMPLETED;
                }
            });

        final ActionConfiguration upOneLevelAction = actionRegistry.getAction(CoreActionID.UP_ONE_LEVEL);
        upOneLevelAction.setEnabled(HAS_PARENT_LOCATION);
        upOneLevelAction.setVisibleOnContextMenu(ALWAYS);
        upOneLevelAction.setCode(SelectionMode.NOT_SELECTION_SENSITIVE, new StatusRunnable<ActionInput>() {
                @Override
                public Status run(ActionInput input) {
                    DocumentTable table = ((ActionInputImpl)input).getTable();
                    try {
                        // The move goes to the parent of the current location. A rejected parent
                        // is rethrown as IllegalStateException instead of being shown to the user.
                        table.getContext().setLocation(table.getContext().getLocation().getParent());
                    } catch (InvalidLocationException e) {
                        throw new IllegalStateException(e);
                    }
                    return Status.COMPLETED;
                }
            });
    }

    /**
     * Looks up the message pattern and title by key and fills the pattern's placeholders with the
     * given arguments using MessageFormat. The dialog is always an error dialog.
     */
    private static void error(final JComponent parent, final String messageKey, final String errorTitleKey, Object... messageArguments) {
        MJOptionPane.showMessageDialog(parent, MessageFormat.format(ExplorerResources.getString(messageKey), messageArguments),
                                       ExplorerResources.getString(errorTitleKey), JOptionPane.ERROR_MESSAGE);
    }
}
