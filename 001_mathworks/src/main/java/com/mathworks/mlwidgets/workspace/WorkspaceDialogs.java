package com.mathworks.mlwidgets.workspace;

import com.mathworks.mlwidgets.prefs.ConfirmationDialogPrefsPanel;
import com.mathworks.widgets.Dialogs;
import com.mathworks.widgets.recordlist.IDeletionObserver;
import com.mathworks.widgets.recordlist.IEditingObserver;
import com.mathworks.widgets.recordlist.IGenericNameSupplier;
import com.mathworks.widgets.recordlist.ObserverAdapter;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Accessor to dialog and dialog components for managing the Workspace.
 * 
 */
public class WorkspaceDialogs {

	/**
	 * Static accessors only, never instantiated.
	 */
	private WorkspaceDialogs(){};
	
	/**
	 * Return an array of DialogItem to enable a Workspace deletion dialog.
	 * @return an array of DialogItem to enable a Workspace deletion dialog.
	 */
	public static ConfirmationDialogPrefsPanel.DialogItem[] getDialogItems() {
		// A single entry that ties the delete-confirmation preference key to its label and panel
		// title.
		return new ConfirmationDialogPrefsPanel.DialogItem[] { 
				new ConfirmationDialogPrefsPanel.DialogItem(WorkspaceResources.getBundle().getString("prefs.confirmDelete"), 
						WorkspacePrefs.getDeleteConfirmationKey(), 
						WorkspaceResources.getBundle().getString("prefs.panelTitle"), true) 
		};
	}
	
	/**
	 * Return a default IDeletionObserver instance.
	 * @param nameSupplier a name resolver for the data records.
	 * @param parent the parent for the optional deletion dialog.
	 * @return a default IDeletionObserver instance.
	 */
	public static IDeletionObserver getDefaultDeletionObserver(IGenericNameSupplier nameSupplier, Component parent) {
        ObserverAdapter obs = new ObserverAdapter(nameSupplier);
        // Uses the same preference key as the other confirmation dialogs, so turning one off
        // affects all of them.
        obs.enableDeletionConfirmDialog(parent, WorkspaceResources.getBundle().getString("alert.clear.title"), 
        		WorkspacePrefs.getDeleteConfirmationKey(), 0);
        return obs;
	}

	/**
	 * Return a default IDeletionObserver instance.
	 * @param nameSupplier a name resolver for the data records.
	 * @param parent the parent for the optional deletion dialog.
	 * @param dialogString a custom string for the dialog message.
	 * @return a default IDeletionObserver instance.
	 */
	public static IDeletionObserver getDefaultDeletionObserver(IGenericNameSupplier nameSupplier, Component parent, String dialogString) {
        // The cast holds because the two-argument overload always returns an ObserverAdapter.
        ObserverAdapter obs = (ObserverAdapter) getDefaultDeletionObserver(nameSupplier, parent);
        obs.setCustomDeletionDialogMessage(dialogString);
        return obs;
	}
	
	/**
	 * Return a default IEditingObserver instance
	 * @param nameSupplier a name resolver for the data records.
	 * @param parent the parent for the optional editing failure dialog.
	 * @return a default IEditingObserver instance
	 */
	public static IEditingObserver getDefaultEditingObserver(IGenericNameSupplier nameSupplier, 
			Component parent) {
        ObserverAdapter obs = new ObserverAdapter(nameSupplier);
        obs.enableEditingFailureDialog(parent, WorkspaceResources.getBundle().getString("alert.failure.edit.title"));
        return obs;
	}
	
    /**
     * Present the standard workspace clear/delete confirmation dialog.
     * @param parent the parent of the dialog.
     * @param title the title for the dialog.
     * @param type the type of deletion from the context menu "variables","all", or everything else.
     * @return the option chosen in the dialog.
     */
    public static int showDefaultDeletionDialog(Component parent, String title, String type) {
        String message;
        // Any type other than "variables" or "all", including null, gets the selection message.
        if ("variables".equals(type)) {
            message = WorkspaceResources.getBundle().getString("alert.clear.variables");
        } else if ("all".equals(type)) {
            message = WorkspaceResources.getBundle().getString("alert.clear.all");
        } else {
            message = WorkspaceResources.getBundle().getString("alert.clear.selection");
        }
        return Dialogs.showOptionalConfirmDialog(parent, message, title, 
        		JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, 
		        WorkspacePrefs.getDeleteConfirmationKey(), JOptionPane.OK_OPTION, true);
    }
	
	
}
