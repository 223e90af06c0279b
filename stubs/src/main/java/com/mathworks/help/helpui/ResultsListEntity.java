// Stand-in for the platform's com.mathworks.help.helpui class ResultsListEntity, written from its callers.
package com.mathworks.help.helpui;

public class ResultsListEntity {
    public com.mathworks.search.SearchResults getSearchResults() { return null; }
}
