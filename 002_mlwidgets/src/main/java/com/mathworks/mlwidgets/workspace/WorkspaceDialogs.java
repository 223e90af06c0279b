package com.mathworks.mlwidgets.workspace;

import com.mathworks.mlwidgets.prefs.ConfirmationDialogPrefsPanel;
import com.mathworks.widgets.Dialogs;
import com.mathworks.widgets.recordlist.IDeletionObserver;
import com.mathworks.widgets.recordlist.IEditingObserver;
import com.mathworks.widgets.recordlist.IGenericNameSupplier;
import com.mathworks.widgets.recordlist.ObserverAdapter;

import java.awt.Component;
import java.util.ResourceBundle;

/**
 * A WorkspaceDialogs represents a collection of the standard dialogs shown in
 * the Workspace panel.
 */

public class WorkspaceDialogs {

    public static final int CLEAR_SELECTED = -10;
    public static final int CLEAR_ALL = -20;

    private static ConfirmationDialogPrefsPanel.DialogItem[] sDialogItems = null;

    /**
     * The class has only static members, so no instances are made.
     */
    private WorkspaceDialogs() {
    }

    /**
     * Return an array telling which questions we beg our user.
     *
     * @return A <code>DialogItem[]</code> containing workspace dialog
     * preference information
     */
    public static ConfirmationDialogPrefsPanel.DialogItem[] getDialogItems() {
        // The array is built on the first call, and every later caller gets that same array.
        if (sDialogItems == null) {
            sDialogItems = new ConfirmationDialogPrefsPanel.DialogItem[] {
                new ConfirmationDialogPrefsPanel.DialogItem(WorkspaceResources.getBundle().getString
                ("prefs.confirmDelete"),
                               WorkspacePrefs.getDeleteConfirmationKey(),
                               "Workspace",
                               true)
            };
        }

        return sDialogItems;
    }

    /**
     * Get the default deletion observer, and set it up with the
     * confirmation dialog used from this workspace browser.
     *
     * @param supplier A generic name supplier.
     *
     * @param parent The parent Component for dialogs raised.
     *
     * @return A <code>IDeletionObserver</code>
     */
    public static IDeletionObserver getDefaultDeletionObserver(
        IGenericNameSupplier supplier,
        Component parent) {
        ObserverAdapter oa = new ObserverAdapter(supplier);
        // Uses the same delete-confirmation preference key as getDialogItems and
        // showDefaultDeletionDialog, so one setting governs all three.
        oa.enableDeletionConfirmDialog(
            parent,
            WorkspaceResources.getBundle().getString(
                "alert.clear.title"),
            WorkspacePrefs.getDeleteConfirmationKey(),
            0);
        return oa;
    }

    /**
     * Get the default editing observer, and install the failure dialog.
     *
     * @param supplier A <code>IGenericNameSupplier</code>, used for the title
     * of the dialog raised.
     *
     * @param parent The parent <code>Component</code> for the dialog raised.
     *
     * @return Default observer.
     */
    public static IEditingObserver getDefaultEditingObserver(
        IGenericNameSupplier supplier,
        Component parent) {
        ObserverAdapter oa = new ObserverAdapter(supplier);
        oa.enableEditingFailureDialog(
            parent,
            WorkspaceResources.getBundle().getString(
                "alert.failure.edit.title"));
        return oa;
    }

    /**
     * Show the default deletion dialog.
     *
     * @param parent A <code>Component</code>, the parent
     * <code>Component</code> for the dialog raised.
     *
     * @param title A <code>String</code>, the title of the dialog box.
     *
     * @param operation CLEAR_ALL or CLEAR_SELECTED.
     *
     * @return The dialog result.
     */
    public static int showDefaultDeletionDialog(Component parent,
                                                String title,
                                                int operation) {

        ResourceBundle rb = WorkspaceResources.getBundle();
        String message;
        // Any operation other than CLEAR_ALL, including CLEAR_SELECTED, gets the selection
        // message.
        if (operation == WorkspaceDialogs.CLEAR_ALL) {
            message = rb.getString("alert.clear.all");
        } else {

            message = rb.getString("alert.clear.selection");
        }

        return Dialogs.showOptionalConfirmDialog(parent,
                                                 message,
                                                 title,
                                                 2,
                                                 3,
                                                 WorkspacePrefs.getDeleteConfirmationKey(),
                                                 0,
                                                 true);
    }

}
