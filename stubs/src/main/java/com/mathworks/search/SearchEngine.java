// Stand-in for the platform's com.mathworks.search class SearchEngine, written from its callers.
package com.mathworks.search;

public class SearchEngine {
    public void closeIndex() throws java.io.IOException {}
    public void search(com.mathworks.search.SearchCriteria criteria, com.mathworks.search.SearchResultCollector... collectors) throws com.mathworks.search.SearchException {}
}
