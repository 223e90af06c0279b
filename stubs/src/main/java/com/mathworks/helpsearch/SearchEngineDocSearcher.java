// Stand-in for the platform's com.mathworks.helpsearch class SearchEngineDocSearcher, written from its callers.
package com.mathworks.helpsearch;

public class SearchEngineDocSearcher {
    public SearchEngineDocSearcher() {}
    public SearchEngineDocSearcher(com.mathworks.helpsearch.product.DocumentationSet docSet, com.mathworks.search.SearchEngine engine, com.mathworks.helpsearch.DocumentationQuery query) {}
    public void setMaxResults(int maxResults) {}
    public void addProductFilter(com.mathworks.helpsearch.product.ProductFilter productFilter) throws com.mathworks.search.SearchStringParseException {}
    public void doSearch() throws java.io.IOException {}
    public com.mathworks.search.SearchResults<com.mathworks.helpsearch.DocumentationSearchResult> getSearchResults(int start, int count) { return null; }
}
