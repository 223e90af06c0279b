// Stand-in for the platform's com.mathworks.helpsearch.suggestion class DocumentationSuggestionProvider, written from its callers.
package com.mathworks.helpsearch.suggestion;

public class DocumentationSuggestionProvider {
    public java.util.List<java.lang.String> getSuggestions(java.lang.String searchText, com.mathworks.helpsearch.InformationType type, int maxSuggestions) { return new java.util.ArrayList<>(); }
}
