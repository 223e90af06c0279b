// Stand-in for the platform's com.mathworks.search class SearchResults, written from its callers.
package com.mathworks.search;

public class SearchResults<T> {
    public int getFullResultCount() { return 0; }
    public T getResult(int a0) { return null; }
    public int getStart() { return 0; }
    public int getNumIncluded() { return 0; }
}
