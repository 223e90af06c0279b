/*
 * Builds the right-click menu for a Workspace selection from actions the provider returns for
 * fixed integer ids. Each action that comes back null is left out. Items fall into three groups:
 * opening actions, then save and animate actions, then editing actions. A separator goes between
 * two groups only when the earlier group added something.
 */
package com.mathworks.mlwidgets.workspace;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPopupMenu;

/**
 * The popup menu that is displayed when a selection is right-clicked in the
 * Workspace.
 */
public class WorkspaceSelectionPopupMenu extends MJPopupMenu {
    public WorkspaceSelectionPopupMenu(IWorkspaceActionProvider actionProvider) {
        // Use heavyweight popups.
        setDefaultLightWeightPopupEnabled(false);
        // The menu is filled at construction, and reinitialize can be called again later to
        // rebuild it.
        reinitialize(actionProvider);
    }

    public void reinitialize(IWorkspaceActionProvider actionProvider) {
        this.dispose();

        // Clearing first stops a rebuild from adding a second copy of every item.
        removeAll();

        boolean needseparator = false;

        MJAbstractAction save = actionProvider.getAction(0);
        MJAbstractAction animate = actionProvider.getAction(20);
        MJAbstractAction saveWorkspace = actionProvider.getAction(30);
        MJAbstractAction saveAs = actionProvider.getAction(40);
        MJAbstractAction plot = actionProvider.getAction(100);
        MJAbstractAction textEditTSTool = actionProvider.getAction(45);
        MJAbstractAction[] editActions = actionProvider.getEditingActions();
        // With an empty default, the loop below adds nothing when the provider is not a
        // WorkspaceTable.
        MJAbstractAction[] openings = new MJAbstractAction[0];
        if (actionProvider instanceof WorkspaceTable) {
            openings = ((WorkspaceTable)actionProvider).getAdditionalOpeningActions();
        }

        // When this action equals saveAs, it is skipped so the same item is not listed twice.
        if (textEditTSTool != null && !textEditTSTool.equals(saveAs)) {
            add(textEditTSTool);
            needseparator = true;
        }

        if (saveAs != null) {
            add(saveAs);
            needseparator = true;
        }

        for (int i = 0; i < openings.length; i++) {
            add(openings[i]);
            needseparator = true;
        }

        if (plot != null) {
            add(plot);
            needseparator = true;
        }

        if (needseparator) {
            addSeparator();
            needseparator = false;
        }

        if (save != null) {
            add(save);
            needseparator = true;
        }

        if (saveWorkspace != null) {
            add(saveWorkspace);
            needseparator = true;
        }

        if (animate != null) {
            add(animate);
            needseparator = true;
        }
        
        if (editActions != null) {
            for (int i = 0; i < editActions.length; i++) {
                // The separator goes in only before the first edit action, and only if an earlier
                // item needs it.
                if (needseparator) {
                    addSeparator();
                    needseparator = false;
                }
                add(editActions[i]);
            }
        }
    }
}
