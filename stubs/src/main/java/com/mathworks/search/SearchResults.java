// Stand-in for the platform's com.mathworks.search class SearchResults, written from its callers.
package com.mathworks.search;

public class SearchResults<T> {
    public SearchResults(java.util.List<T> a0, int a1, int a2) { fList = new java.util.ArrayList<>(a0); fStart = a1; fFull = a2; }
    public T getResult(int a0) { return fList.get(a0); }
    public int getNumIncluded() { return fList.size(); }
    public int getStart() { return fStart; }
    public int getFullResultCount() { return fFull; }
    private final java.util.List<T> fList; private final int fStart; private final int fFull;
}
