// Stand-in for the platform's com.mathworks.help.helpui.search class DocSearchResponder, written from its callers.
package com.mathworks.help.helpui.search;

public interface DocSearchResponder {
    default com.mathworks.search.SearchResults getSearchResults() { return null; }
    default void handleSearchResults(com.mathworks.helpsearch.DocumentationQuery a0, com.mathworks.helpsearch.json.search.SearchJsonRequest a1) {}
    default void handleNoResults(com.mathworks.helpsearch.DocumentationQuery a0, com.mathworks.search.SearchSpellCheck a1) {}
    default void handleError(com.mathworks.helpsearch.DocumentationQuery a0, com.mathworks.helpsearch.json.search.SearchErrorJsonEntity a1) {}
}
