// Stand-in for the platform's com.mathworks.helpsearch.examples class SearchConfigExampleRetriever, written from its callers.
package com.mathworks.helpsearch.examples;

public class SearchConfigExampleRetriever extends com.mathworks.helpsearch.examples.ExampleRetriever {
    public SearchConfigExampleRetriever() {}
    public SearchConfigExampleRetriever(com.mathworks.helpsearch.SearchConfig searchConfig, com.mathworks.helpsearch.product.DocumentationSet docSet) {}
}
