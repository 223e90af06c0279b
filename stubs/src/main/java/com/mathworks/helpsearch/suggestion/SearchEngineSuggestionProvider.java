// Stand-in for the platform's com.mathworks.helpsearch.suggestion class SearchEngineSuggestionProvider, written from its callers.
package com.mathworks.helpsearch.suggestion;

public class SearchEngineSuggestionProvider extends com.mathworks.helpsearch.suggestion.DocumentationSuggestionProvider {
    public SearchEngineSuggestionProvider() {}
    public SearchEngineSuggestionProvider(com.mathworks.search.SearchEngine searchEngine, java.lang.Object searchField, com.mathworks.helpsearch.product.DocCenterItemResolver itemResolver, java.lang.Object productFilter) {}
}
