// Stand-in for the platform's com.mathworks.search class ListSearchResultCollector, written from its callers.
package com.mathworks.search;

public class ListSearchResultCollector<T> implements com.mathworks.search.SearchResultCollector {
    private SearchResultAdapter<T> fAdapter;
    public static <T> com.mathworks.search.ListSearchResultCollector<T> createCollector(com.mathworks.search.SearchResultAdapter<T> a0) { ListSearchResultCollector<T> c = new ListSearchResultCollector<T>(); c.fAdapter = a0; return c; }
    public void collect(SearchResult result) { if (fAdapter != null) fResults.add(fAdapter.adaptResult(result)); }
    public int getNumResults() { return fResults.size(); }
    public com.mathworks.search.SearchResults<T> getResults(int a0, int a1) { return new SearchResults<T>(fResults.subList(Math.min(a0, fResults.size()), Math.min(a0 + a1, fResults.size())), a0, fResults.size()); }
    private final java.util.List<T> fResults = new java.util.ArrayList<>();
}
