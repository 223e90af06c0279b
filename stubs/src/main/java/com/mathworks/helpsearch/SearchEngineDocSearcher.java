// Stand-in for the platform's com.mathworks.helpsearch class SearchEngineDocSearcher, written from its callers.
package com.mathworks.helpsearch;

public class SearchEngineDocSearcher {
    public SearchEngineDocSearcher() {}
    public SearchEngineDocSearcher(com.mathworks.helpsearch.product.DocumentationSet a0, com.mathworks.search.SearchEngine a1, com.mathworks.helpsearch.DocumentationQuery a2) {}
    public void setMaxResults(int a0) {}
    public void addProductFilter(com.mathworks.helpsearch.product.ProductFilter a0) throws com.mathworks.search.SearchStringParseException {}
    public void doSearch() throws java.io.IOException {}
    public com.mathworks.search.SearchResults<com.mathworks.helpsearch.DocumentationSearchResult> getSearchResults(int a0, int a1) { return null; }
}
