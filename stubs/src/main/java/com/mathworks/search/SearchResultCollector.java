// Stand-in for the platform's com.mathworks.search class SearchResultCollector, written from its callers.
package com.mathworks.search;

public interface SearchResultCollector {
}
