/*
 * Holds the choices collected by the wizard pages: project name, location, file list, the
 * existing-state flag and the selected state contexts. The setters for name, location, files and
 * the flag are package-private, so only the wizard pages write them, while the getters are public
 * for whoever receives the object from showWizard.
 */
package com.mathworks.mlwidgets.projects.view.wizard;

import com.mathworks.mlwidgets.projects.ProjectStateContext;
import com.mathworks.mlwidgets.util.productinfo.ProjectStateItem;

import java.util.HashMap;
import java.util.Map;

public class WizardData 
{
    private String fName;
    private String fLocation;
    /**
     * Starts as an empty array, so readers see no files instead of null before the files page
     * reports any.
     */
    private String[] fFiles = new String[0];
    private boolean fExistingState;
    /**
     * Null until WizardPanelState's constructor calls setStateContexts. Both setStateContexts and
     * getStateContexts copy the map, so callers' edits never reach the stored map.
     */
    private Map<ProjectStateItem, ProjectStateContext> fStateContexts;

    public void setStateContexts(Map<ProjectStateItem, ProjectStateContext> contexts)
    {
        fStateContexts = new HashMap<ProjectStateItem, ProjectStateContext>(contexts);
    }

    public Map<ProjectStateItem, ProjectStateContext> getStateContexts()
    {
        return new HashMap<ProjectStateItem, ProjectStateContext>(fStateContexts);
    }

    public String getName() 
    {
        return fName;
    }

    void setName(String name) 
    {
        fName = name;
    }

    public String getLocation() 
    {
        return fLocation;
    }

    void setLocation(String location) 
    {
        fLocation = location;
    }

    public String[] getFiles() 
    {
        return fFiles;
    }

    void setFiles(String[] files) 
    {
        this.fFiles = files;
    }
    
    public boolean isExistingState()
    {
        return fExistingState;    
    }
    
    void setExistingState(boolean existingState)
    {
        fExistingState = existingState;    
    }
}
