// Stand-in for the platform's com.mathworks.helpsearch.suggestion class DocumentationSuggestionProvider, written from its callers.
package com.mathworks.helpsearch.suggestion;

public class DocumentationSuggestionProvider {
    public java.util.List<java.lang.String> getSuggestions(java.lang.String a0, com.mathworks.helpsearch.InformationType a1, int a2) { return new java.util.ArrayList<>(); }
}
