// Stand-in for the platform's com.mathworks.search class SearchResultCollector, written from its callers.
package com.mathworks.search;

/** Receives the hits of a search, best first. */
public interface SearchResultCollector {
    default void collect(SearchResult result) {
    }
}
