/*
 * A wizard page that lists the state items available under the current licenses and lets the user
 * choose their contexts. The constructor builds the settings panel and seeds WizardData with the
 * panel's initial selection. It also registers a page listener that copies the selection into
 * WizardData on every page event, so the summary page sees changes made here.
 */
package com.mathworks.mlwidgets.projects.view.wizard;

import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageListener;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.projects.ProjectStateContext;
import com.mathworks.mlwidgets.projects.view.ProjectStateSettingsPanel;
import com.mathworks.mlwidgets.util.productinfo.ProjectStateItem;
import com.mathworks.mwswing.MJScrollPane;

import java.util.Map;

import javax.swing.JComponent;

public class WizardPanelState extends ProjectAbstractWizardPage
{
    private ProjectStateSettingsPanel fSettingsPanel;  
    private MJScrollPane fScrollPane;
    
    WizardPanelState(final WizardData data, String title, String description) 
    {
        super(title, description); 
        // The panel is built in the constructor rather than in createWizardContent, so a selection
        // already exists for WizardData before this page is ever shown.
        fSettingsPanel = ProjectStateSettingsPanel.createForAvailableLicenses();
        fScrollPane = new MJScrollPane(fSettingsPanel);
        
        data.setStateContexts(fSettingsPanel.getSelectedContexts());
        
        addPageListener(new PageListener() {
            public void pageEventFired(PageEvent evt) {
                // Runs for every page event type, not only when leaving the page. Each call
                // replaces the stored map with a fresh copy.
                data.setStateContexts(getSelectedContexts());
            }
        });
    }

    public Map<ProjectStateItem, ProjectStateContext> getSelectedContexts()
    {
        return fSettingsPanel.getSelectedContexts(); 
    }

    public JComponent createWizardContent() 
    {
        // Returns the same scroll pane on every call, so selections survive if the content is
        // requested again.
        return fScrollPane;
    }

    public void setupWizardButtons() {
        // Set the state of each wizard button for this page
        fireButtonEvent(7001, "BACK");
        fireButtonEvent(7001, "NEXT");
        fireButtonEvent(7001, "FINISH");
        fireButtonEvent(6999, "CANCEL");
        fireButtonEvent(6999, "HELP");
    }

    /**
     * Gets help doc map path
     * 
     * @return map path
     */
    public String getDocMapPath() {
        return MLHelpServices.getDocRoot() + "/techdoc/env_csh/env_csh.map";
    }

    /**
     * Gets help topic key
     * 
     * @return map key
     */
    public String getHelpTopicKey() {
        return "desktop_project_wizard_state";
    }
}
