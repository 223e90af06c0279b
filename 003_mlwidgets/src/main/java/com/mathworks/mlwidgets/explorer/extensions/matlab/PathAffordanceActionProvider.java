/*
 * Adds a check box menu item to the Explorer context menu's path section. The item shows and
 * toggles the PathAffordanceEnabled preference, and it is not offered in MATLAB Online.
 */
package com.mathworks.mlwidgets.explorer.extensions.matlab;

import com.mathworks.matlab.api.explorer.ActionComponentProvider;
import com.mathworks.matlab.api.explorer.ActionDefinition;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.mlwidgets.explorer.model.ExplorerPrefs;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.model.actions.CoreMenuSection;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.services.settings.SettingException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class PathAffordanceActionProvider implements ActionProvider {

    /**
     * One static definition that every registry passed to configureActions shares.
     */
    private static final ActionDefinition sCheckBoxPlaceholder = new ActionDefinition("pathAffordanceEnabled", CoreMenuSection.PATH.getSection(), "pathAffordanceEnabled");

    public PathAffordanceActionProvider(){

    }

    @Override
    public boolean isApplicable(FileSystemEntry entry) {
        // The entry is never examined. Only the platform decides whether this provider applies.
        if(MatlabPlatformUtil.isMatlabOnline()) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void configureActions(ActionRegistry registry) {
        final ActionComponentProvider checkBoxProvider = new ActionComponentProvider() {
            // A new check box is built each time the menu component is requested. Its starting
            // state is read from the preference at that moment, so it reflects changes made
            // elsewhere.
            public JComponent getComponent(ActionInput actionInput) {
                final MJCheckBoxMenuItem checkBox = new MJCheckBoxMenuItem(ExplorerResources.getString("context.path.affordance"));
                checkBox.setName("context.path.affordance");
                checkBox.addActionListener(new ActionListener(){
                    @Override
                    public void actionPerformed(final ActionEvent e) {
                        try {
                            // Each click writes the new state straight to the preference. A
                            // SettingException is rethrown unchecked from the event handler.
                            ExplorerPrefs.PathAffordanceEnabled.set(checkBox.isSelected());
                        } catch (SettingException ex) {
                            throw new RuntimeException(ex);
                        }
                    }
                });
                try {
                    // The stored preference must be a Boolean, or the cast on reading it fails.
                    checkBox.setSelected(ExplorerPrefs.PathAffordanceEnabled.get());
                    return checkBox;
                } catch (SettingException e1) {
                    throw new RuntimeException(e1);
                }
            }
        };

        // This selection mode lets the item appear for a multiple selection or for the current
        // folder.
        registry.defineAction(sCheckBoxPlaceholder).setMenuComponentProvider(SelectionMode.MULTIPLE_SELECTION_OR_CURRENT_LOCATION, checkBoxProvider);
    }
}
