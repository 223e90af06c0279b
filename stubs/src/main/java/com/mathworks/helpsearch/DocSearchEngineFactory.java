// Stand-in for the platform's com.mathworks.helpsearch class DocSearchEngineFactory, written from its callers.
package com.mathworks.helpsearch;

public class DocSearchEngineFactory {
    public static com.mathworks.search.SearchEngine createSearchEngine(java.util.Collection indexDirs, com.mathworks.helpsearch.product.DocumentationSet docSet) { return null; }
    public static com.mathworks.search.SearchEngine createSearchEngine(com.mathworks.helpsearch.SearchConfig searchConfig, com.mathworks.helpsearch.product.DocumentationSet docSet) { return null; }
}
