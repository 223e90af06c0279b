// Stand-in for the platform's com.mathworks.help.helpui.suggestions class SuggestionRequestBuilder, written from its callers.
package com.mathworks.help.helpui.suggestions;

public class SuggestionRequestBuilder {
    public static com.mathworks.help.helpui.suggestions.SuggestionRequest getRequest(com.mathworks.help.helpui.DocConfig docConfig, java.util.Collection<java.io.File> indexDirs, java.lang.String prefix, java.lang.String searchText) { return null; }
}
