// Stand-in for the platform's com.mathworks.helpsearch.json.search class SearchJsonRequest, written from its callers.
package com.mathworks.helpsearch.json.search;

/** A search's results, to be given to the page. */
public class SearchJsonRequest {
    private com.mathworks.search.SearchResults<?> fResults;
    public SearchJsonRequest() {}
    public SearchJsonRequest(com.mathworks.search.SearchResults<?> results) { fResults = results; }
    public com.mathworks.search.SearchResults<?> getSearchResults() { return fResults; }
}
