package com.mathworks.mlwidgets.help.search;

import com.mathworks.search.SearchException;

/**
 * Basic observer interface for notification on search completion/failure
 * 
 */
public interface SearchCompletionObserver<T extends SearchResult> {

    /**
     * Called when a search succeeds.
     */
    public void searchComplete(SearchResults<T> results);
    
    /**
     * Called instead of searchComplete when the search fails.
     */
    public void searchFailed(SearchException e);
}
