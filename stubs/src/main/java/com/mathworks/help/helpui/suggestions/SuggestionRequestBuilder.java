// Stand-in for the platform's com.mathworks.help.helpui.suggestions class SuggestionRequestBuilder, written from its callers.
package com.mathworks.help.helpui.suggestions;

public class SuggestionRequestBuilder {
    public static com.mathworks.help.helpui.suggestions.SuggestionRequest getRequest(com.mathworks.help.helpui.DocConfig a0, java.util.Collection<java.io.File> a1, java.lang.String a2, java.lang.String a3) { return null; }
}
