package com.mathworks.mlwidgets.help.search;

import java.util.Collections;
import java.util.Iterator;

/**
 * The results of a search that found nothing or could not run.
 */
public class EmptySearchResults<T extends SearchResult> implements SearchResults<T> {

    /**
     * The iterator is typed to SearchResult, not T, and is always empty.
     */
    public Iterator<SearchResult> getResultsIterator() {
        return Collections.<SearchResult>emptyList().iterator();
    }

    public SearchResult getResult(int index) {
        // Every index is out of range, 0 included, since getNumResults is 0.
        throw new IndexOutOfBoundsException("No search results: " + index);
    }

    public int getNumResults() {
        return 0;
    }
}
