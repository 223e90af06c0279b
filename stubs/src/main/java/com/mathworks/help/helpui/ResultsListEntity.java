// Stand-in for the platform's com.mathworks.help.helpui class ResultsListEntity, written from its callers.
package com.mathworks.help.helpui;

public class ResultsListEntity {
    private com.mathworks.search.SearchResults<?> fResults;
    public ResultsListEntity() {}
    public ResultsListEntity(com.mathworks.search.SearchResults<?> results) { fResults = results; }
    public com.mathworks.search.SearchResults getSearchResults() { return fResults; }
}
