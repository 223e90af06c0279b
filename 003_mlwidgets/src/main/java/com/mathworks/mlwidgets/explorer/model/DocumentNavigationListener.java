package com.mathworks.mlwidgets.explorer.model;

import com.mathworks.matlab.api.explorer.DocumentLocation;

/**
 * Notifies listeners about explorer model / context operations.
 */
public interface DocumentNavigationListener {
    /**
     * Notifies about navigation change, invoked when calling:
     * - setLocation / setByPathString
     * - goBack ()
     */
    public void navigationChange ( DocumentLocation before, DocumentLocation now );
    
    /**
     * Notifies about search beginning.
     * @param searchCriteria filter applied to search results contents.
     */
    public void searchStarted(SearchCriteria searchCriteria);
    
    /**
     * Notifies about search end.
     */
    public void searchEnded();
    
}
