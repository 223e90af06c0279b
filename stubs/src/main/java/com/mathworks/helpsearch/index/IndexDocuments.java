// Stand-in for the platform's com.mathworks.helpsearch.index class IndexDocuments, written from its callers.
package com.mathworks.helpsearch.index;

/** The index documents built from one documentation page. */
public class IndexDocuments {
    private final java.util.List<com.mathworks.search.IndexDocument<?>> fDocs = new java.util.ArrayList<com.mathworks.search.IndexDocument<?>>();
    public boolean isEmpty() { return fDocs.isEmpty(); }
    public void add(com.mathworks.search.IndexDocument<?> doc) { fDocs.add(doc); }
    public java.util.List<com.mathworks.search.IndexDocument<?>> asList() { return new java.util.ArrayList<com.mathworks.search.IndexDocument<?>>(fDocs); }
}
