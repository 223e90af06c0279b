// Stand-in for the platform's com.mathworks.helpsearch.examples class SearchConfigExampleRetriever, written from its callers.
package com.mathworks.helpsearch.examples;

public class SearchConfigExampleRetriever extends com.mathworks.helpsearch.examples.ExampleRetriever {
    public SearchConfigExampleRetriever() {}
    public SearchConfigExampleRetriever(com.mathworks.helpsearch.SearchConfig a0, com.mathworks.helpsearch.product.DocumentationSet a1) {}
}
