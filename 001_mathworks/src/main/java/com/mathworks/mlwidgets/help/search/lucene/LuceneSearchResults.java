/*
 * Exposes the hits gathered by an MWHitCollector as result objects built on demand. Each index is
 * turned into a Document through the searcher, converted by the subclass's createResult, and
 * cached. Asking for the count or for any result ends collection in the collector, so results must
 * be read only after the search has finished.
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
import org.apache.lucene.search.IndexSearcher;

abstract class LuceneSearchResults<T extends SearchResult> implements SearchResults<T> {
    private IndexSearcher fSearcher;
    /**
     * Keyed by result position, so repeated access or iteration builds each result only once.
     */
    private Map<Integer, T> fResultsCache = new HashMap<Integer, T>();

    private MWHitCollector fCollector;

    protected LuceneSearchResults(MWHitCollector collector, IndexSearcher searcher) {
        fCollector = collector;
        fSearcher = searcher;
    }

    public Iterator<T> iterator() {
        return new LuceneResultsIterator();
    }

    public T getResult(int index) {
        if (fResultsCache.containsKey(index)) {
            return fResultsCache.get(index);
        }
        try {
            final Document doc = fCollector.getDocument(fSearcher, index);
            final T result = createResult(fCollector.getDocId(index), doc, fCollector.getScore(index));
            fResultsCache.put(index, result);
            return result;
        } catch (IOException e) {
            // A failed read returns null without caching, so a later call tries again.
            return null;
        }
    }

    protected abstract T createResult(int docId, Document doc, float score);

    public int getNumResults() {
        return fCollector.getNumResults();
    }

    IndexSearcher getSearcher() {
        return fSearcher;
    }
    
    private class LuceneResultsIterator implements Iterator<T> {
        /**
         * Starts before the first result, and next pre-increments, so with 3 results it yields
         * indexes 0, 1 and 2.
         */
        private int fIndex = -1;

        public void remove() {
            throw new UnsupportedOperationException();
        }

        public boolean hasNext() {
            return fIndex < fCollector.getNumResults() - 1;
        }

        public T next() {
            if (hasNext()) {
                return getResult(++fIndex);
            } else {
                throw new NoSuchElementException();
            }
        }
    }
}
