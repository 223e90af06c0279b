// Stand-in for the platform's com.mathworks.helpsearch.suggestion class SearchEngineSuggestionProvider, written from its callers.
package com.mathworks.helpsearch.suggestion;

public class SearchEngineSuggestionProvider extends com.mathworks.helpsearch.suggestion.DocumentationSuggestionProvider {
    public SearchEngineSuggestionProvider() {}
    public SearchEngineSuggestionProvider(com.mathworks.search.SearchEngine a0, java.lang.Object a1, com.mathworks.helpsearch.product.DocCenterItemResolver a2, java.lang.Object a3) {}
}
