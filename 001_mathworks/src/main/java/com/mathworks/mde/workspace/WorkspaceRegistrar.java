package com.mathworks.mde.workspace;

import com.mathworks.mlservices.MLWorkspace;
import com.mathworks.mlservices.MLWorkspaceRegistrar;

import javax.swing.event.ChangeListener;

/**
 * Workspace browser implementation of the MLWorkspaceRegistrar interface.
 *
 * <p> This class simply acts as a wrapper to forward all
 * interface methods to the workspace browser. </p>
 *
 * @see MLWorkspace
 *
 */
public final class WorkspaceRegistrar implements MLWorkspaceRegistrar,
                                                 MLWorkspace {

    /**
     * Gets the MLWorkspace instance of the workspace browser.
     *
     * @return The reference to this object, which is also an MLWorkspace instance.
     */
    public MLWorkspace getWorkspace() {
        // Returns itself because this class implements both interfaces, so a caller needs only one
        // registered object.
        return this;
    }

    /**
     * Invokes the workspace browser.
     */
    public void invoke() {
        WorkspaceBrowser.invoke();
    }

    /**
     * Gets the names of the variables in the workspace which are selected.
     *
     * @return The graphable names from the workspace browser.
     */
    public String[] getSelectedNames() {
        // Selected names are the browser's graphable names; the registrar holds no selection state
        // of its own.
        return WorkspaceBrowser.getGraphableNames();
    }


    /**
     * Gets the classes of the variables in the workspace which are selected.
     *
     * @return An array of names of classes of selected variables
     */
    public String[] getSelectedClasses() {
        // Returned as a fresh call to the browser each time, so the result reflects the current
        // selection rather than a cached copy.
        return WorkspaceBrowser.getGraphableClasses();
    }

    /**
     * Gets the sizes of the variables in the workspace which are selected.
     *
     * @return An array of sizes of selected variables
     */
    public String[] getSelectedSizes() {
        return WorkspaceBrowser.getGraphableSizes();
    }


    /**
     * Sets which variables in the workspace are selected to be displayed graphically.
     *
     * @param names The graphable names to pass to the workspace browser.
     */
    public void setSelectedNames(String[] names) {
        // Passes the array through unchanged; any checking of names is left to the browser.
        WorkspaceBrowser.setGraphableNames(names);
    }

    /**
     * WorkspaceRegistrar does not need to keep track of the change listeners, since the request
     * is simply delegated directly to the workspace browser to maintain the listeners
     *
     * @param aListener Listener to add.
     */
    public void addChronSelectionChangeListener(ChangeListener aListener) {
        // Listeners are held by the browser, so removal must also go through it to match this add.
        WorkspaceBrowser.addChronSelectionChangeListener(aListener);
    }

    /**
     * WorkspaceRegistrar does not need to keep track of the change listeners, since the request
     * is simply delegated directly to the workspace browser to maintain the listeners
     *
     * @param aListener Listener to remove.
     */
    public void removeChronSelectionChangeListener(ChangeListener aListener) {
        WorkspaceBrowser.removeChronSelectionChangeListener(aListener);
    }
}
