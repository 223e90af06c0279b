// Stand-in for the platform's com.mathworks.helpsearch.index class ProductIndexer, written from its callers.
package com.mathworks.helpsearch.index;

public class ProductIndexer {
    public ProductIndexer() {}
    public ProductIndexer(com.mathworks.search.Indexer a0, com.mathworks.helpsearch.index.IndexDocumentIterator[] a1) {}
    public java.lang.Object index() { return null; }
}
