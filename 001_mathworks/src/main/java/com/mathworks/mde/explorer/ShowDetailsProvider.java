/*
 * Adds a "Show Details" check box to the Current Folder context menu for every entry. Each time
 * the menu is built, a new check box finds the Explorer panel that holds the menu's component,
 * shows whether its detail area is visible, and on click shows or hides it through
 * setShowingDetails.
 */
package com.mathworks.mde.explorer;

import com.mathworks.matlab.api.explorer.ActionComponentProvider;
import com.mathworks.matlab.api.explorer.ActionDefinition;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.model.actions.CoreMenuSection;
import com.mathworks.mwswing.MJCheckBoxMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * The Current Folder's "Show Details" check box on the context menu: it shows or hides the detail
 * area below the table, which shows the selected file's description and detail panel.
 */
public final class ShowDetailsProvider implements ActionProvider {
    private static final ActionDefinition SHOW_DETAILS =
            new ActionDefinition("showDetails", CoreMenuSection.MISC.getSection(), "showDetails");

    public boolean isApplicable(FileSystemEntry entry) {
        // Every entry qualifies, so the item appears whatever is selected.
        return true;
    }

    public void configureActions(ActionRegistry registry) {
        // Offered for a multiple selection or for the current location itself.
        registry.defineAction(SHOW_DETAILS).setMenuComponentProvider(SelectionMode.MULTIPLE_SELECTION_OR_CURRENT_LOCATION,
                new ActionComponentProvider() {
                    public JComponent getComponent(ActionInput input) {
                        // Null when the menu's component is not inside an Explorer panel.
                        final Explorer explorer = (Explorer) SwingUtilities.getAncestorOfClass(Explorer.class, input.getComponent());
                        final MJCheckBoxMenuItem checkBox = new MJCheckBoxMenuItem(ExplorerResources.getString("context.show.details"));
                        checkBox.setName("context.show.details");
                        // Disabled without a panel, so the listener below cannot reach a null
                        // explorer.
                        checkBox.setEnabled(explorer != null);
                        // Built fresh for each menu, so it always shows the panel's state at that
                        // moment.
                        checkBox.setSelected(explorer != null && explorer.isShowingDetails());
                        checkBox.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                // After a click the check box already holds its new state, which
                                // is passed on.
                                explorer.setShowingDetails(checkBox.isSelected());
                            }
                        });
                        return checkBox;
                    }
                });
    }
}
