/*
 * Wraps another SearchResults by copying every result from its iterator into a list once, at
 * construction, and sorting it with the given comparator; all later reads come from this list.
 */
package com.mathworks.mlwidgets.help.search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class SortedSearchResults implements SearchResults {

    private List<SearchResult> fSortedResults;

    public SortedSearchResults(final SearchResults results, final Comparator<SearchResult> comparator) {

        fSortedResults = new ArrayList<SearchResult>();
        Iterator<SearchResult> it = results.getResultsIterator();
        while (it.hasNext()) {
            fSortedResults.add(it.next());
        }
        // Collections.sort is stable, so results the comparator ranks as equal keep their source
        // order.
        Collections.sort(fSortedResults, comparator);
    }

    public Iterator<SearchResult> getResultsIterator() {
        return fSortedResults.iterator();
    }

    public SearchResult getResult(int index) {
        // An index out of range throws IndexOutOfBoundsException from the list.
        return fSortedResults.get(index);
    }

    public int getNumResults() {
        return fSortedResults.size();
    }
}
