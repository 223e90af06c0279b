// Stand-in for the platform's com.mathworks.helpsearch.index class IndexDocumentIterator, written from its callers.
package com.mathworks.helpsearch.index;

/** Goes through documents, giving the index documents built from each. */
public class IndexDocumentIterator {
    /** A plain iterator has no documents; IndexDocumentIteratorBase has those of its queue. */
    public boolean hasNext() { return false; }
    public java.util.List<com.mathworks.search.IndexDocument<?>> next() { throw new java.util.NoSuchElementException(); }
}
