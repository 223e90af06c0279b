package com.mathworks.mde.functionbrowser;

/**
 * Performs a function search.
 * 
 */
interface FunctionSearcher {
    /**
     * Starts a search for the query text; results go to an observer.
     */
    void search(String query);
}
