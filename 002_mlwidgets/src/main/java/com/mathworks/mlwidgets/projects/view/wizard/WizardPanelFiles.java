/*
 * A wizard page for choosing project files that keeps the file list in WizardData in step with a
 * ProjectFilesPanel. createWizardContent builds the panel and attaches a listener. After every
 * add, remove or change, the listener copies the panel's full file name list into WizardData. When
 * the existing-state option from the name page is set, the page preloads the panel with the
 * documents open in the editor.
 */
package com.mathworks.mlwidgets.projects.view.wizard;

import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.projects.view.ProjectFilesPanel;

import java.io.File;

import javax.swing.JComponent;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class WizardPanelFiles extends ProjectAbstractWizardPage
{
    private WizardData fData;
    private ProjectFilesPanel fPanel;

    WizardPanelFiles(WizardData data, String title, String description) {
        super(title, description);
        fData = data;
    }

    public JComponent createWizardContent() 
    {
        fPanel = new ProjectFilesPanel();
        // All three events rewrite the whole list from the panel instead of applying the change,
        // so WizardData always matches the panel after any edit.
        fPanel.addListener(new ListDataListener() {

            public void contentsChanged(ListDataEvent e) 
            {
                fData.setFiles(fPanel.getFileNameList());
            }

            public void intervalAdded(ListDataEvent e) 
            {
                fData.setFiles(fPanel.getFileNameList());
            }

            public void intervalRemoved(ListDataEvent e) 
            {
                fData.setFiles(fPanel.getFileNameList());
            }
        });
        
        // The existing-state flag is read only when this content is built, so the choice on the
        // name page must already be made by then.
        if (fData.isExistingState()) {
            String[] fileNames = MLEditorServices.builtinGetOpenDocumentNames();        
            // Each open document name is wrapped in a File so it can be passed to the panel's
            // setFiles.
            File[] files = new File[fileNames.length];
            for (int i = 0; i < fileNames.length; i++) {
                files[i] = new File(fileNames[i]);
            }
            fPanel.setFiles(files);
        }
        return fPanel;
    }
        
    public void setupWizardButtons() {
        // Set the state of each wizard button for this page
        fireButtonEvent(7001, "BACK");
        fireButtonEvent(7001, "NEXT");
        fireButtonEvent(6999, "FINISH");
        fireButtonEvent(6999, "CANCEL");
        fireButtonEvent(6999, "HELP");
    }

    /**
     * Gets help doc map path
     * 
     * @return map path
     */
    public String getDocMapPath() {
        // Every page uses this same map path; only the topic key differs.
        return MLHelpServices.getDocRoot() + "/techdoc/env_csh/env_csh.map";
    }

    /**
     * Gets help topic key
     * 
     * @return map key
     */
    public String getHelpTopicKey() {
        return "desktop_project_wizard_files";
    }
}
