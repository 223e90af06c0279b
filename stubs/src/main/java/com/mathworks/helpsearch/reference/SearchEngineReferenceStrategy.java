// Stand-in for the platform's com.mathworks.helpsearch.reference class SearchEngineReferenceStrategy, written from its callers.
package com.mathworks.helpsearch.reference;

public class SearchEngineReferenceStrategy implements com.mathworks.helpsearch.reference.ReferenceRetrievalStrategy {
    public SearchEngineReferenceStrategy() {}
    public SearchEngineReferenceStrategy(com.mathworks.help.helpui.InProductSearchConfig searchConfig, com.mathworks.helpsearch.product.DocumentationSet docSet, java.lang.Object productFilter) {}
}
