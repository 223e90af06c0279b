// Stand-in for the platform's com.mathworks.search.lucene class LuceneSearchEngine, written from its callers.
package com.mathworks.search.lucene;

public class LuceneSearchEngine extends com.mathworks.search.SearchEngine {
    public LuceneSearchEngine() {}
    public LuceneSearchEngine(java.lang.Object a0, java.util.List<com.mathworks.mlwidgets.help.functionregistry.FunctionRegistrySearchField> a1, com.mathworks.search.lucene.IndexLocation[] a2) {}
}
