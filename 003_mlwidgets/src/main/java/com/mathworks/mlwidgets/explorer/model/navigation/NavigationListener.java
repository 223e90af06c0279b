package com.mathworks.mlwidgets.explorer.model.navigation;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.SearchCriteria;

/**
 * Notified by NavigationContext while it holds its lock, after its state has already been updated.
 */
public interface NavigationListener
{
    /**
     * Called when a navigation change is made
     * @param oldLocation
     * @param newLocation
     */
    void navigationChange(FileLocation oldLocation, FileLocation newLocation); 
    
    /**
     * Called when a search starts.
     * @param criteria search criteria
     */
    void searchStarted(SearchCriteria criteria);
    
    /**
     * Called when a search ends.
     */
    void searchEnded();
}
