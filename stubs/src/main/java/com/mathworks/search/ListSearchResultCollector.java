// Stand-in for the platform's com.mathworks.search class ListSearchResultCollector, written from its callers.
package com.mathworks.search;

public class ListSearchResultCollector<T> implements com.mathworks.search.SearchResultCollector {
    private SearchResultAdapter<T> fAdapter;
    public static <T> com.mathworks.search.ListSearchResultCollector<T> createCollector(com.mathworks.search.SearchResultAdapter<T> adapter) { ListSearchResultCollector<T> c = new ListSearchResultCollector<T>(); c.fAdapter = adapter; return c; }
    public void collect(SearchResult result) { if (fAdapter != null) fResults.add(fAdapter.adaptResult(result)); }
    public int getNumResults() { return fResults.size(); }
    public com.mathworks.search.SearchResults<T> getResults(int start, int count) { return new SearchResults<T>(fResults.subList(Math.min(start, fResults.size()), Math.min(start + count, fResults.size())), start, fResults.size()); }
    private final java.util.List<T> fResults = new java.util.ArrayList<>();
}
