// Stand-in for the platform's com.mathworks.search class SearchResult, written from its callers.
package com.mathworks.search;

public class SearchResult {
    private final java.util.Map<String, String> fValues;
    public SearchResult() { this(java.util.Collections.<String, String>emptyMap()); }
    /** A hit with the stored values of its fields. */
    public SearchResult(java.util.Map<String, String> values) { fValues = new java.util.HashMap<String, String>(values); }
    public java.lang.String getFieldValue(java.lang.String fieldName) { return fValues.get(fieldName); }
}
