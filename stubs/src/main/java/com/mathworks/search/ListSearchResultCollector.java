// Stand-in for the platform's com.mathworks.search class ListSearchResultCollector, written from its callers.
package com.mathworks.search;

public class ListSearchResultCollector<T> extends com.mathworks.search.SearchResultCollector {
    public static com.mathworks.search.ListSearchResultCollector<com.mathworks.mlwidgets.help.functionregistry.UnlicensedFunction> createCollector(java.lang.Object a0) { return null; }
    public com.mathworks.search.SearchResults<java.lang.String> getNumResults() { return null; }
    public static com.mathworks.search.ListSearchResultCollector<java.lang.String> createCollector(com.mathworks.search.SearchResultAdapter<java.lang.String> a0) { return null; }
    public com.mathworks.search.SearchResults<com.mathworks.mlwidgets.help.functionregistry.UnlicensedFunction> getResults(int a0, java.lang.Object a1) { return null; }
}
