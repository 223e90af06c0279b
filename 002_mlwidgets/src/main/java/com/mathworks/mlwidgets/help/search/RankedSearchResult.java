package com.mathworks.mlwidgets.help.search;

/**
 * A search result with the score that orders it among the other results.
 */
public interface RankedSearchResult extends SearchResult, Comparable<RankedSearchResult> {
    /**
     * Comparable on the same type, so ranked results can be sorted against each other.
     */
    public float getScore();
}
