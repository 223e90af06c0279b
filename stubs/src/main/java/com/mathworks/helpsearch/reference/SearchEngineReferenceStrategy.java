// Stand-in for the platform's com.mathworks.helpsearch.reference class SearchEngineReferenceStrategy, written from its callers.
package com.mathworks.helpsearch.reference;

public class SearchEngineReferenceStrategy implements com.mathworks.helpsearch.reference.ReferenceRetrievalStrategy {
    public SearchEngineReferenceStrategy() {}
    public SearchEngineReferenceStrategy(com.mathworks.help.helpui.InProductSearchConfig a0, com.mathworks.helpsearch.product.DocumentationSet a1, java.lang.Object a2) {}
}
