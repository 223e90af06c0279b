package com.mathworks.mde.functionbrowser;

/**
 * Receives the results of a function search.
 * 
 */
interface FunctionSearchObserver<T extends FunctionTableModel.FunctionSearchResult> {

    /**
     * Called once per search with every result and the status of the query string.
     */
    void searchComplete( Iterable<T> results,  SearchStringStatus status);

}
