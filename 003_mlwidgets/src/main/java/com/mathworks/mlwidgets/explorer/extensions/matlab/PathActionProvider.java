/*
 * Wires eight path actions from the registry to their enabling predicates, context-menu predicates
 * and action code: adding or removing the selected folders, those folders with their subfolders,
 * the folder holding a selected file, or the current folder. The code calls MLPathUtils on the
 * shared MatlabPathModel singleton. All eight actions share one PathChangeNotifier, so a property
 * change on the path model tells the framework to recheck their predicates. Each action body takes
 * its folder list from the selection, from the selection's parents, or from the current location,
 * and returns Status.COMPLETED.
 */
package com.mathworks.mlwidgets.explorer.extensions.matlab;

import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.StateChangeNotifier;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mlwidgets.explorer.model.MatlabPathModel;
import com.mathworks.mlwidgets.explorer.util.FileSystemUtils;
import com.mathworks.mlwidgets.explorer.util.MLPathUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import static com.mathworks.mlwidgets.explorer.model.actions.ActionPredicates.*;

/**
 * <p>
 * Configures the actions that add folders to and remove folders from the MATLAB path.
 */
public final class PathActionProvider implements ActionProvider {

    /**
     * Relays path-model property changes to one framework ChangeListener; install and uninstall
     * are synchronized so the listener field and the model registration stay in step across
     * threads.
     */
    private class PathChangeNotifier implements StateChangeNotifier {

        private PropertyChangeListener fListener;

        @Override
        public synchronized void install(final ChangeListener listener) {
            // Only the first install registers; a later call with a different listener is ignored
            // until uninstall clears the field, so the model never holds two relays from this
            // notifier.
            if (fListener == null) {
                fListener = new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
                        // Any property change, whatever its name or value, is reported as a state
                        // change with the outer provider as source, so every action sharing this
                        // notifier re-evaluates its predicates.
                        listener.stateChanged(new ChangeEvent(PathActionProvider.this));
                    }
                };
                MatlabPathModel.getInstance().addPropertyChangeListener(fListener);
            }
        }

        @Override
        public synchronized void uninstall() {
            if (fListener != null) {
                MatlabPathModel.getInstance().removePropertyChangeListener(fListener);
                // Clearing the field lets a later install register again.
                fListener = null;
            }
        }
    }

    @Override
    public boolean isApplicable(FileSystemEntry location) {
        // Returns true for every location, so these actions are configured everywhere and their
        // predicates decide per selection.
        return true;
    }

    @Override
    public void configureActions(ActionRegistry registry) {
        // One notifier is passed to all eight actions below, so a single model listener serves
        // them all once installed.
        PathChangeNotifier notifier = new PathChangeNotifier();

	// Add selected folders to the path.
	{
	    ActionConfiguration action = registry.getAction(CoreActionID.ADD_SELECTED_FOLDERS_TO_PATH);
	    action.setEnabled(and(ALL_REAL_FILE_SYSTEM_LOCATIONS, ANY_PATH_ADDABLE_DIRECTORIES_SELECTED));
	    // The context menu additionally requires every selected item to be a directory, while
	    // enabling only needs one addable directory among the selection.
	    action.setVisibleOnContextMenu(and(ALL_REAL_FILE_SYSTEM_LOCATIONS, ANY_PATH_ADDABLE_DIRECTORIES_SELECTED, ALL_DIRECTORIES_SELECTED));
	    action.setStateChangeNotifier(notifier);
	    action.setCode(SelectionMode.EXPLICIT_MULTIPLE_FOLDER_SELECTION, new StatusRunnable<ActionInput>() {
		@Override
		public Status run(ActionInput input) {
	            // The third argument is false here and true in the recursive block below, the only
	            // difference between the two calls; the trailing null is passed the same way in
	            // every call in this provider.
	            MLPathUtils.addToPath(MatlabPathModel.getInstance(),
                            true,
                            false,
	                    input.getSelection(),
	                    null
	            );
		    return Status.COMPLETED;
		}
	    });
	}

	// Add selected folders and their subfolders to the path.
	{
	    ActionConfiguration action = registry.getAction(CoreActionID.ADD_SELECTED_FOLDERS_RECURSIVE);
	    // Unlike the block above, enabling here depends on a selected directory that is not a
	    // package, class or private folder.
	    action.setEnabled(and(ALL_REAL_FILE_SYSTEM_LOCATIONS, ANY_NON_PACKAGEORCLASSORPRIVATE_DIRECTORIES_SELECTED));
	    action.setVisibleOnContextMenu(and(ALL_REAL_FILE_SYSTEM_LOCATIONS, ANY_NON_PACKAGEORCLASSORPRIVATE_DIRECTORIES_SELECTED, ALL_DIRECTORIES_SELECTED));
	    action.setStateChangeNotifier(notifier);
	    action.setCode(SelectionMode.EXPLICIT_MULTIPLE_FOLDER_SELECTION, new StatusRunnable<ActionInput>() {
		@Override
		public Status run(ActionInput input) {
	            MLPathUtils.addToPath(MatlabPathModel.getInstance(),
                            true,
                            true,
	                    input.getSelection(),
	                    null
	            );
		    return Status.COMPLETED;
		}
	    });
	}

	// Add the folder containing selection to the path.
	{
	    ActionConfiguration action = registry.getAction(CoreActionID.ADD_CONTAINING_FOLDER_TO_PATH);
	    // Enabled only in search mode, when a non-private file that is not already on the path is
	    // selected; no context-menu predicate is set for this action.
	    action.setEnabled(and(ANY_NON_PRIVATE_FILES_SELECTED, IN_SEARCH_MODE, ANY_NON_PATH_ITEMS_SELECTED));
	    action.setStateChangeNotifier(notifier);
	    action.setCode(SelectionMode.EXPLICIT_SINGLE_FILE_SELECTION, new StatusRunnable<ActionInput>() {
		@Override
		public Status run(ActionInput input) {
	            // The selected files are replaced by their parent folders, so selecting a file
	            // adds the folder that holds it.
	            MLPathUtils.addToPath(MatlabPathModel.getInstance(),
                            true,
                            false,
	                    FileSystemUtils.getParents(input.getSelection()),
	                    null
	            );
		    return Status.COMPLETED;
		}
	    });
	}

        // Add current folder to the path.
        {
            ActionConfiguration action = registry.getAction(CoreActionID.ADD_CURRENT_FOLDER_TO_PATH);
            action.setEnabled(IN_PATH_ADDABLE_DIRECTORY);
            action.setStateChangeNotifier(notifier);
            action.setVisibleOnContextMenu(NOT_IN_PRIVATE_DIRECTORY);
	    action.setCode(SelectionMode.NOT_SELECTION_SENSITIVE, new StatusRunnable<ActionInput>() {
		@Override
		public Status run(ActionInput input) {
	            // The current location is wrapped in a one-element list because addToPath takes a
	            // collection.
	            MLPathUtils.addToPath(MatlabPathModel.getInstance(),
                            true,
                            false,
                            Arrays.asList(input.getLocation()),
                            null
                    );
		    return Status.COMPLETED;
		}
	    });
        }

        // Remove selected folders from path.
	{
	    ActionConfiguration action = registry.getAction(CoreActionID.REMOVE_SELECTED_FOLDERS_FROM_PATH);
	    // Enabling needs a selected folder that is on the path; the context menu further requires
	    // real file-system locations and directories only.
	    action.setEnabled(ANY_FOLDER_PATH_ITEMS_SELECTED);
	    action.setStateChangeNotifier(notifier);
	    action.setVisibleOnContextMenu(and(ALL_REAL_FILE_SYSTEM_LOCATIONS, ANY_FOLDER_PATH_ITEMS_SELECTED, ALL_DIRECTORIES_SELECTED));
	    action.setCode(SelectionMode.EXPLICIT_MULTIPLE_FOLDER_SELECTION, new StatusRunnable<ActionInput>() {
		@Override
		public Status run(ActionInput input) {
	            MLPathUtils.removeFromPath(MatlabPathModel.getInstance(),
	                    false,
	                    input.getSelection(),
	                    null
                    );
		    return Status.COMPLETED;
		}
	    });
	}

        // Remove recursively
	{
	    ActionConfiguration action = registry.getAction(CoreActionID.REMOVE_SELECTED_FOLDERS_RECURSIVE);
	    action.setEnabled(ANY_FOLDER_PATH_ITEMS_SELECTED);
	    action.setStateChangeNotifier(notifier);
	    action.setVisibleOnContextMenu(and(ALL_REAL_FILE_SYSTEM_LOCATIONS, ANY_FOLDER_PATH_ITEMS_SELECTED, ALL_DIRECTORIES_SELECTED));
	    // This action uses EXPLICIT_MULTIPLE_SELECTION instead of the folder-only mode of the
	    // non-recursive remove, and its call differs from that one only in the second argument
	    // being true.
	    action.setCode(SelectionMode.EXPLICIT_MULTIPLE_SELECTION, new StatusRunnable<ActionInput>() {
		@Override
		public Status run(ActionInput input) {
	            MLPathUtils.removeFromPath(MatlabPathModel.getInstance(),
	                    true,
	                    input.getSelection(),
                            null
	            );
		    return Status.COMPLETED;
		}
	    });
	}

	// Remove containing folder from path.
	{
	    ActionConfiguration action = registry.getAction(CoreActionID.REMOVE_CONTAINING_FOLDER_FROM_PATH);
	    action.setEnabled(and(ANY_NON_PRIVATE_FILES_SELECTED, IN_SEARCH_MODE,
				  ANY_PATH_ITEMS_SELECTED));
	    action.setStateChangeNotifier(notifier);
	    action.setCode(SelectionMode.EXPLICIT_SINGLE_FILE_SELECTION, new StatusRunnable<ActionInput>() {
		@Override
		public Status run(ActionInput input) {
	            // Parents of the selected files are removed, mirroring the add-containing-folder
	            // action.
	            MLPathUtils.removeFromPath(MatlabPathModel.getInstance(),
	                    false,
	                    FileSystemUtils.getParents(input.getSelection()),
                            null
                    );
		    return Status.COMPLETED;
		}
	    });
	}

	// Remove current folder from path.
	{
	    ActionConfiguration action = registry.getAction(CoreActionID.REMOVE_CURRENT_FOLDER_FROM_PATH);
	    // Enabled only when the current location is on the path and is not a private directory.
	    action.setEnabled(and(NOT_IN_PRIVATE_DIRECTORY, IN_PATH_DIRECTORY));
	    action.setStateChangeNotifier(notifier);
	    action.setCode(SelectionMode.NOT_SELECTION_SENSITIVE, new StatusRunnable<ActionInput>() {
		@Override
		public Status run(ActionInput input) {
	            MLPathUtils.removeFromPath(MatlabPathModel.getInstance(),
	                    false,
                            Arrays.asList(input.getLocation()),
                            null
                    );
		    return Status.COMPLETED;
		}
	    });
	}
    }
}
