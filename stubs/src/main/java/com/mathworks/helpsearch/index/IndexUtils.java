// Stand-in for the platform's com.mathworks.helpsearch.index class IndexUtils, written from its callers.
package com.mathworks.helpsearch.index;

public class IndexUtils {
    /** A Lucene indexer that writes a new index into the index folder of the config indexerConfig (an IndexerConfig), in the given language. */
    public static com.mathworks.search.Indexer createDocCenterIndexer(java.lang.Object language, java.lang.Object indexerConfig, boolean a2) {
        java.io.File dir = ((IndexerConfig) indexerConfig).getIndexDirectory();
        return new com.mathworks.search.lucene.LuceneIndexer(new com.mathworks.search.lucene.FileSystemIndexLocation(dir.getPath()), language);
    }
}
