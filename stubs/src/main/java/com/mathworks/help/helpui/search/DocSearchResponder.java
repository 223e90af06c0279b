// Stand-in for the platform's com.mathworks.help.helpui.search class DocSearchResponder, written from its callers.
package com.mathworks.help.helpui.search;

public interface DocSearchResponder {
    default com.mathworks.search.SearchResults getSearchResults() { return null; }
}
