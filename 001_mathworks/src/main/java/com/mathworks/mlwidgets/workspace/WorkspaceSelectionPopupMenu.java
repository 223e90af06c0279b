/*
 * Builds a context popup menu from the actions an IWorkspaceActionProvider supplies and attaches a
 * listener that logs chosen menu items. The constructor and later calls to reinitialize rebuild
 * the whole menu from scratch. Items fall into three groups in a fixed order: opening actions
 * (rename, open, extra opening actions, properties), then default, transpose, insert and
 * new-variable actions, then editing actions. A separator goes between groups only when the group
 * before it added something.
 */
package com.mathworks.mlwidgets.workspace;

import com.mathworks.mlwidgets.array.UserActionLogger;
import com.mathworks.mlwidgets.array.editors.WorkspaceLikeTable;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPopupMenu;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

public class WorkspaceSelectionPopupMenu extends MJPopupMenu {

	public WorkspaceSelectionPopupMenu(IWorkspaceActionProvider source) {
        // Swing keeps this as a static default, so popup menus created afterwards default to
        // heavyweight windows.
        setDefaultLightWeightPopupEnabled(false);
        reinitialize(source);
	}
	
	public void reinitialize(IWorkspaceActionProvider source) {
        // Clearing existing items first lets reinitialize be called again without duplicating
        // entries.
        dispose();
        removeAll();

        // Any lookup may return null; each single action below is added only when non-null.
        MJAbstractAction defaultAction = source.getAction(0);
        MJAbstractAction newVariableAction =
            source.getAction(20);

        MJAbstractAction transposeAction = source.getAction(30);
        MJAbstractAction openAction =
            source.getAction(40);
        MJAbstractAction selectedPropertiesAction =
        	source.getAction(100);
        MJAbstractAction renameAction = source.getAction(45);
        MJAbstractAction[] editingActions = source.getEditingActions();
        MJAbstractAction[] insertActions = source.getInsertActions();
        
        // Additional opening actions supplied by the table, if any
        MJAbstractAction[] additionalActions = null;
        
        if (source instanceof WorkspaceTable) {
            additionalActions =
            ((WorkspaceTable)source).getAdditionalOpeningActions();  
        } 

        // A source of both table types ends up with the WorkspaceLikeTable actions, since this
        // check runs second.
        if (source instanceof WorkspaceLikeTable) {
            additionalActions =
            ((WorkspaceLikeTable)source).getAdditionalOpeningActions();  
        }
        
        if (additionalActions == null) {
            // Use an empty array so the code below need not check for null.
            additionalActions = new MJAbstractAction[0];
        }
        
        boolean canSeparate = false;

        // Rename is skipped when it is the same action as open, so that item is not listed twice.
        if (renameAction != null && !renameAction.equals(openAction)) {
  	        add(renameAction);
  	        canSeparate = true;
        }
  	    if (openAction != null) {
    	    add(openAction);
      	    canSeparate = true;
   	    }

        // Add any additional actions
        for (MJAbstractAction action : additionalActions) {
            add(action);
            canSeparate = true;
        }

        if (selectedPropertiesAction != null) {
            add(selectedPropertiesAction);
            canSeparate = true;
        }
        // canSeparate records whether items were added since the last separator, so no separator
        // opens the menu or follows another separator directly.
        if (canSeparate) {
            addSeparator();
            canSeparate = false;
        }
        
        if (defaultAction != null) {
            add(defaultAction);
            canSeparate = true;
        }
        if (transposeAction != null) {
            add(transposeAction);
            canSeparate = true;
        }

        if (insertActions != null) {
            for (MJAbstractAction action : insertActions) {
                add(action);
          	}
            canSeparate = true;
      	}

        if (newVariableAction != null) {
            add(newVariableAction);
            canSeparate = true;
        }

        if (editingActions != null) {
            for (MJAbstractAction action : editingActions) {
                // The separator is added once, before the first editing action, and only if the
                // middle group added something.
                if (canSeparate) {
            	    addSeparator();
                    canSeparate = false;
                }
                add(action);
            }   
        }
        
        // Log menu actions under the simple class name of the provider
        String className = source.getClass().getName();
        // Strips the package, e.g. "a.b.WorkspaceTable" gives "WorkspaceTable"; a name with no dot
        // stays whole because lastIndexOf returns -1 and the start becomes 0.
        String tableName = className.substring(className.lastIndexOf('.') + 1, className.length());
        UserActionLogger.addLoggingActionListener(this, new LoggingActionListener(tableName));
    }
	
	private static class LoggingActionListener implements ActionListener {

		private String fTableName = null;
		private boolean fIsWSBInstance = true;
		
		LoggingActionListener(String tableName) {
			fTableName = tableName;
			// Providers whose simple name contains "Like", such as WorkspaceLikeTable, are logged
			// through the VE method, all others through the WSB method.
			if (fTableName.contains("Like")) {
				fIsWSBInstance = false;
			}
		}
		
		public void actionPerformed(ActionEvent e) {
			
	        HashMap dataItems = new HashMap();
	        String componentName = ((Component) e.getSource()).getName();
	        // Events from unnamed components are not logged; the data map is always passed empty.
	        if (componentName != null) {
	            if (fIsWSBInstance) {
    	            UserActionLogger.logWSBMenuActionEventData(componentName, dataItems, fTableName);    	        
	            } else {
	                UserActionLogger.logVEMenuActionEventData(componentName, dataItems, fTableName);
	            }
	        }
		}
	}
	
}
