// Stand-in for the platform's com.mathworks.search.lucene class LuceneIndexer, written from its callers.
package com.mathworks.search.lucene;

public class LuceneIndexer {
    public LuceneIndexer() {}
    public LuceneIndexer(com.mathworks.search.lucene.FileSystemIndexLocation a0, java.lang.Object a1) {}
}
