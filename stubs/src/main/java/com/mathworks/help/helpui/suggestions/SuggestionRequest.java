// Stand-in for the platform's com.mathworks.help.helpui.suggestions class SuggestionRequest, written from its callers.
package com.mathworks.help.helpui.suggestions;

public class SuggestionRequest {
    public java.lang.Object getJsonResponse() { return null; }
}
