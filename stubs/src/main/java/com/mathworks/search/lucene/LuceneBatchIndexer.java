// Stand-in for the platform's com.mathworks.search.lucene class LuceneBatchIndexer, written from its callers.
package com.mathworks.search.lucene;

/** Indexes a whole batch through another indexer: the documents are written when the index closes. */
public class LuceneBatchIndexer extends com.mathworks.search.Indexer {
    private com.mathworks.search.Indexer fIndexer;
    private final java.util.List<com.mathworks.search.IndexDocument> fBatch = new java.util.ArrayList<com.mathworks.search.IndexDocument>();

    public LuceneBatchIndexer() {}
    public LuceneBatchIndexer(com.mathworks.search.lucene.LuceneIndexer indexer) { fIndexer = indexer; }

    @Override
    public void openIndex() {
        fBatch.clear();
    }

    @Override
    public void addDocument(com.mathworks.search.IndexDocument document) {
        fBatch.add(document);
    }

    @Override
    public void closeIndex() throws java.io.IOException {
        if (fIndexer == null) return;
        fIndexer.openIndex();
        try {
            for (com.mathworks.search.IndexDocument d : fBatch) fIndexer.addDocument(d);
        } finally {
            fBatch.clear();
            fIndexer.closeIndex();
        }
    }
}
