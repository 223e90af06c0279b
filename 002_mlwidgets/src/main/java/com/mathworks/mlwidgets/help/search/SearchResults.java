package com.mathworks.mlwidgets.help.search;

import java.util.Iterator;

/**
 * An indexed set of search hits.
 */
public interface SearchResults<T extends SearchResult> {

    public Iterator<SearchResult> getResultsIterator();

    public SearchResult getResult(int index);

    public int getNumResults();

    /** The engine reports a product it could not search; results that keep no such list ignore it. */
    default void addUnavailableProduct(UnavailableProduct product) {
    }

}
