/*
 * Presents collected hits as a list of results that are built on demand and then cached. The
 * collector holds the hit order, document IDs and scores. The subclass's createResult makes a
 * result only when its index is first requested, and that result is reused afterwards. The
 * iterator walks indexes from 0 to the hit count minus one through getResult.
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

abstract class LuceneSearchResults<T extends SearchResult> implements SearchResults<T> {

    private Searcher fSearcher;
    private Map<Integer, T> fResultsCache = new HashMap<Integer, T>();
    private MWHitCollector fCollector;

    protected LuceneSearchResults(MWHitCollector collector, Searcher searcher) {
        fCollector = collector;
        fSearcher = searcher;
    }

    public Iterator<T> iterator() {
        return new LuceneResultsIterator();
    }

    private class LuceneResultsIterator implements Iterator<T> {
        /**
         * Starts before the first hit so that next pre-increments to 0. With 3 hits, hasNext is
         * true at -1, 0 and 1, which yields results 0, 1 and 2.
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
            }
            else throw new NoSuchElementException();
        }
    }

    public T getResult(int index) {
        // A cached result skips the document load. A failed load returns null and is not cached,
        // so a later call tries again.
        if (fResultsCache.containsKey(index)) {
            return fResultsCache.get(index);
        }
        try {
            final Document doc = fCollector.getDocument(fSearcher, index);
            T result = createResult(fCollector.getDocId(index), doc, fCollector.getScore(index));
            fResultsCache.put(index, result);
            return result;
        } catch (IOException e) {
            return null;
        }
    }

    protected abstract T createResult(int docID, Document document, float score);

    public int getNumResults() {
        return fCollector.getNumResults();
    }


    /**
     * Package access lets subclasses find which index a document came from.
     */
    Searcher getSearcher() {
        return fSearcher;
    }
}
