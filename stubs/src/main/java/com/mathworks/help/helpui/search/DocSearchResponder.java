// Stand-in for the platform's com.mathworks.help.helpui.search class DocSearchResponder, written from its callers.
package com.mathworks.help.helpui.search;

public interface DocSearchResponder {
    default com.mathworks.search.SearchResults getSearchResults() { return null; }
    default void handleSearchResults(com.mathworks.helpsearch.DocumentationQuery query, com.mathworks.helpsearch.json.search.SearchJsonRequest searchRequest) {}
    default void handleNoResults(com.mathworks.helpsearch.DocumentationQuery query, com.mathworks.search.SearchSpellCheck spellCheck) {}
    default void handleError(com.mathworks.helpsearch.DocumentationQuery query, com.mathworks.helpsearch.json.search.SearchErrorJsonEntity error) {}
}
