// Stand-in for the platform's com.mathworks.helpsearch.index class IndexUtils, written from its callers.
package com.mathworks.helpsearch.index;

public class IndexUtils {
    public static com.mathworks.search.Indexer createDocCenterIndexer(java.lang.Object a0, java.lang.Object a1, boolean a2) { return null; }
}
