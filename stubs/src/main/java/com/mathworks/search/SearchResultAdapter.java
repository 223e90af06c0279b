// Stand-in for the platform's com.mathworks.search class SearchResultAdapter, written from its callers.
package com.mathworks.search;

/** Turns a hit into the caller's own result type. */
public interface SearchResultAdapter<T> {
    T adaptResult(SearchResult result);
}
