package com.mathworks.mlwidgets.help.search;

import java.util.Collection;

/**
 * Receives the search terms suggested for what the user has typed so far.
 */
public interface SuggestionObserver {
    /**
     * Receives the string the suggestions were made for together with the suggestions.
     */
    public void suggestionsFound(String searchString, Collection<String> suggestions);
}
