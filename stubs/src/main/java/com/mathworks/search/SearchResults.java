// Stand-in for the platform's com.mathworks.search class SearchResults, written from its callers.
package com.mathworks.search;

public class SearchResults<T> {
    public SearchResults(java.util.List<T> results, int start, int fullCount) { fList = new java.util.ArrayList<>(results); fStart = start; fFull = fullCount; }
    public T getResult(int index) { return fList.get(index); }
    public int getNumIncluded() { return fList.size(); }
    public int getStart() { return fStart; }
    public int getFullResultCount() { return fFull; }
    private final java.util.List<T> fList; private final int fStart; private final int fFull;
}
