// Stand-in for the platform's com.mathworks.search class SearchResultAdapter, written from its callers.
package com.mathworks.search;

public interface SearchResultAdapter<T> {
}
