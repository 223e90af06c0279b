// Stand-in for the platform's com.mathworks.helpsearch class DocSearchEngineFactory, written from its callers.
package com.mathworks.helpsearch;

public class DocSearchEngineFactory {
    public static com.mathworks.search.SearchEngine createSearchEngine(java.util.Collection a0, com.mathworks.helpsearch.product.DocumentationSet a1) { return null; }
    public static com.mathworks.search.SearchEngine createSearchEngine(com.mathworks.helpsearch.SearchConfig a0, com.mathworks.helpsearch.product.DocumentationSet a1) { return null; }
}
