/*
 * Copies every result from another SearchResults into a list, sorts it once at construction, then
 * answers iteration, lookup and count from that sorted list.
 */
package com.mathworks.mlwidgets.help.search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Stores away results sorted according to a given {@link Comparator}.
 */
public class SortedSearchResults<T extends SearchResult> implements SearchResults<T> {
    private List<T> fSortedResults = new ArrayList<T>();
    
    public SortedSearchResults(SearchResults<T> results, Comparator<? super T> c) {
        for (SearchResult result : results) {
            fSortedResults.add((T) result);
        }
        // Collections.sort is stable, so results the comparator ranks equal keep their source
        // order.
        Collections.sort(fSortedResults, c);
    }
    
    @Override public Iterator<T> iterator() {
        return fSortedResults.iterator();
    }
    
    @Override public T getResult(int docNumber) {
        // docNumber indexes sorted order; values outside zero to getNumResults() minus one throw
        // IndexOutOfBoundsException.
        return fSortedResults.get(docNumber);
    }
    
    @Override public int getNumResults() {
        return fSortedResults.size();
    }
}
