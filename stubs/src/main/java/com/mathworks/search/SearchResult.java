// Stand-in for the platform's com.mathworks.search class SearchResult, written from its callers.
package com.mathworks.search;

public class SearchResult {
    public java.lang.String getFieldValue(java.lang.String a0) { return null; }
}
