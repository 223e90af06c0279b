// Stand-in for the platform's com.mathworks.search class SearchEngine, written from its callers.
package com.mathworks.search;

public class SearchEngine {
    public void closeIndex() throws java.io.IOException {}
    public void search(com.mathworks.search.SearchCriteria a0, com.mathworks.search.SearchResultCollector... a1) throws com.mathworks.search.SearchException {}
}
