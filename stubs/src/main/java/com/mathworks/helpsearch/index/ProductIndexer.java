// Stand-in for the platform's com.mathworks.helpsearch.index class ProductIndexer, written from its callers.
package com.mathworks.helpsearch.index;

/** Writes every document of its iterators into one index. */
public class ProductIndexer {
    private com.mathworks.search.Indexer fIndexer;
    private IndexDocumentIterator[] fIterators = new IndexDocumentIterator[0];
    public ProductIndexer() {}
    public ProductIndexer(com.mathworks.search.Indexer indexer, com.mathworks.helpsearch.index.IndexDocumentIterator[] iterators) { fIndexer = indexer; fIterators = iterators; }
    /** Builds the index; the number of documents written (an Integer). */
    public java.lang.Object index() throws java.io.IOException {
        int count = 0;
        fIndexer.openIndex();
        try {
            for (IndexDocumentIterator it : fIterators) {
                while (it.hasNext()) {
                    for (com.mathworks.search.IndexDocument<?> doc : it.next()) {
                        fIndexer.addDocument(doc);
                        count++;
                    }
                }
            }
        } finally {
            fIndexer.closeIndex();
        }
        return count;
    }
}
