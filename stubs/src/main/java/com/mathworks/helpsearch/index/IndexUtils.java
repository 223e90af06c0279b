// Stand-in for the platform's com.mathworks.helpsearch.index class IndexUtils, written from its callers.
package com.mathworks.helpsearch.index;

public class IndexUtils {
    /** A Lucene indexer that writes a new index into the index folder of the config a1 (an IndexerConfig), in the language a0. */
    public static com.mathworks.search.Indexer createDocCenterIndexer(java.lang.Object a0, java.lang.Object a1, boolean a2) {
        java.io.File dir = ((IndexerConfig) a1).getIndexDirectory();
        return new com.mathworks.search.lucene.LuceneIndexer(new com.mathworks.search.lucene.FileSystemIndexLocation(dir.getPath()), a0);
    }
}
