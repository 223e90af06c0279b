// Stand-in for the platform's com.mathworks.search.lucene class LuceneBatchIndexer, written from its callers.
package com.mathworks.search.lucene;

public class LuceneBatchIndexer extends com.mathworks.search.Indexer {
    public LuceneBatchIndexer() {}
    public LuceneBatchIndexer(com.mathworks.search.lucene.LuceneIndexer a0) {}
}
