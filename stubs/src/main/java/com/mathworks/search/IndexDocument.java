// Stand-in for the platform's com.mathworks.search class IndexDocument, written from its callers.
package com.mathworks.search;

/** The values of one document to index, by field, in the order they were added. */
public class IndexDocument<T> {
    private final java.util.Map<SearchField<?>, java.util.List<String>> fValues = new java.util.LinkedHashMap<SearchField<?>, java.util.List<String>>();

    public void addFieldValue(SearchField<?> field, java.lang.String value) {
        fValues.computeIfAbsent(field, k -> new java.util.ArrayList<String>()).add(value);
    }

    /** The fields and their values. */
    public java.util.Map<SearchField<?>, java.util.List<String>> getFieldValues() {
        return fValues;
    }
}
