/*
 * Presents the hits gathered by an MWHitCollector as SearchResult objects, which subclasses build
 * from the stored Lucene Document. A result is built only when asked for by rank. getResult loads
 * the document through the collector and searcher, passes it to createResult, and caches it by
 * rank. The iterator walks ranks 0 to n-1 through getResult, so it shares that cache.
 */
package com.mathworks.mlwidgets.help.search.lucene;

import com.mathworks.mlwidgets.help.search.SearchResult;
import com.mathworks.mlwidgets.help.search.SearchResults;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.Searcher;

/**
 * Search results backed by a MWHitCollector. Results are created on demand and cached by index.
 */
abstract class LuceneSearchResults implements SearchResults {

    private Searcher fSearcher;
    private MWHitCollector fCollector;
    /**
     * Maps an Integer rank to its built SearchResult; entries are never removed.
     */
    private Map fResultsCache = new HashMap();

    protected LuceneSearchResults(MWHitCollector collector, Searcher searcher) {
        fCollector = collector;
        fSearcher = searcher;
    }

    public Iterator getResultsIterator() {
        return new LuceneResultsIterator();
    }

    public SearchResult getResult(int index) {
        Integer intIndex = new Integer(index);
        if (fResultsCache.containsKey(intIndex)) {
            return (SearchResult)fResultsCache.get(intIndex);
        }
        // A failed read returns null and caches nothing, so a later call for the same rank reads
        // the index again.
        try {
            Document doc = fCollector.getDocument(fSearcher, index);
            SearchResult result = createResult(fCollector.getDocId(index), doc);
            fResultsCache.put(intIndex, result);
            return result;
        } catch (IOException e) {
            // the document could not be read
            return null;
        }
    }

    protected abstract SearchResult createResult(int docId, Document doc);

    public int getNumResults() {
        return fCollector.getNumResults();
    }

    Searcher getSearcher() {
        return fSearcher;
    }

    /**
     * This class provides a means of iterating over the ranked search results in the order held by the collector.
     */
    protected class LuceneResultsIterator implements Iterator {

        /**
         * Starts before the first rank because next increments before reading; with zero results
         * hasNext tests -1 < -1, which is false.
         */
        private int fIndex = -1;

        private LuceneResultsIterator() {
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }

        public boolean hasNext() {
            return fIndex < fCollector.getNumResults() - 1;
        }

        public Object next() {
            if (hasNext()) {
                return getResult(++fIndex);
            } else {
                throw new NoSuchElementException();
            }
        }
    }
}
