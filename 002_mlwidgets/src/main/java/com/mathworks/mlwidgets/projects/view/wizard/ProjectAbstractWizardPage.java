package com.mathworks.mlwidgets.projects.view.wizard;

import com.jidesoft.wizard.AbstractWizardPage;

/**
 * The base type for every wizard page. Each page supplies its own help map and topic, which the
 * shared Help button uses for the page showing at the time.
 */
public abstract class ProjectAbstractWizardPage extends AbstractWizardPage
{
    ProjectAbstractWizardPage(String title, String description) {
        super(title, description);
    }
    
    /**
     * Gets help doc map path
     * 
     * @return map path
     */
    public abstract String getDocMapPath();
    
    /**
     * Gets help topic key
     * 
     * @return map key
     */
    public abstract String getHelpTopicKey();
}
