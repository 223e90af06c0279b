/*
 * Runs a function reference search against the Doc Center on a background SwingWorker and passes
 * the results to an observer. The query is classified once when the worker is built.
 * doInBackground fetches reference data, asking for wildcard matching only when that status is
 * WILDCARDABLE, keeps at most 500 records and closes the retriever. done then hands the observer
 * the results, converted lazily to ReferenceDataResult, together with that status. A parse error
 * or a failure reported by get yields an empty result.
 */
package com.mathworks.mde.functionbrowser;

import com.mathworks.helpsearch.reference.ReferenceData;
import com.mathworks.helpsearch.reference.ReferenceDataRetriever;
import com.mathworks.mde.functionbrowser.FunctionTableModel.ReferenceDataResult;
import com.mathworks.mlwidgets.help.DocCenterReferenceRetrievalStrategy;
import com.mathworks.mlwidgets.help.HelpUtils;
import com.mathworks.search.SearchStringParseException;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingWorker;

/**
 * Searcher that searches information within the Doc Center.
 */
class DocCenterFunctionSearcher implements FunctionSearcher {

    private final FunctionSearchObserver<ReferenceDataResult> fObserver;

    DocCenterFunctionSearcher(final FunctionSearchObserver<ReferenceDataResult> observer) {
        fObserver = observer;
    }

    @Override
    public void search(final String searchString) {
        // Each call starts an independent worker; nothing cancels earlier ones, so the observer
        // can receive results from several searches.
        new SearchWorker(searchString).execute();
    }

    private class SearchWorker extends SwingWorker<Iterable<ReferenceDataResult>, Object> {
        private final String iSearchString;
        private final SearchStringStatus iSearchStringStatus;

        private SearchWorker(final String searchString) {
            iSearchString = searchString;
            // The status is computed once here, so the request and the observer both see the same
            // classification.
            iSearchStringStatus = getSearchStringStatus(searchString);
        }

        @Override
        protected Iterable<ReferenceDataResult> doInBackground() {
            ReferenceDataRetriever retriever = DocCenterReferenceRetrievalStrategy.createDataRetriever();
            try {
                List<ReferenceData> results = retriever.getReferenceData(new FunctionMethodSearchRequest(iSearchString,
                        iSearchStringStatus == SearchStringStatus.WILDCARDABLE));
                // At 500 or more records, the list is cut to a subList view of the first 500; for
                // example, 750 records become 500.
                if ((results != null) && (results.size() >= MAX_REFERENCE_RECORDS)) {
                    return new ReferenceDataResultIterable(results.subList(0, MAX_REFERENCE_RECORDS));
                } else {
                    return new ReferenceDataResultIterable(results);
                }
            } catch (SearchStringParseException ignore) {
                return Collections.emptyList();
            } finally {
                // The retriever is closed on every path, including after a parse error, and any
                // failure to close it is ignored.
                try {
                    retriever.close();
                } catch (IOException ignore) {
                }
            }
        }

        @Override
        protected void done() {
            // SwingWorker runs done on the Swing event thread, so the observer is called there.
            fObserver.searchComplete(getResults(), iSearchStringStatus);
        }

        private Iterable<ReferenceDataResult> getResults() {
            Iterable<ReferenceDataResult> result;
            try {
                // get rethrows a failure from doInBackground, an interruption or a cancellation;
                // each of these becomes an empty result.
                result = this.get();
            } catch (Exception e) {
                result = Collections.emptyList();
            }
            return result;
        }

    }

    /**
     * Checks run in order and the first match wins. For example, in English "my.function" splits
     * into "my" and "function", which passes the length check. It then fails the final pattern
     * because of the dot, giving NON_WILDCARDABLE_CHARS.
     */
    private static SearchStringStatus getSearchStringStatus(final String searchString) {
        final String trimmedText = searchString.trim();
        if (trimmedText.matches(("^\".*\"$"))) {
            return SearchStringStatus.EXACT_PHRASE;
        }

        final String[] terms = HelpUtils.isEnglish() ?
                trimmedText.split("[^a-zA-Z0-9]") : trimmedText.split("[\\s\\_\\.]+");

        // A query made only of separators, such as "---" in English, splits into no terms. An
        // empty query gives one empty term and falls through to TOO_FEW_CHARS.
        if (terms == null || terms.length == 0) {
            return SearchStringStatus.NO_WORD_CHARS;
        }

        final String lastTerm = terms[terms.length - 1];
        // In English, "plot ab" ends in "ab", which is below the minimum of 3, so it gives
        // TOO_FEW_CHARS.
        int minChars = HelpUtils.isEnglish() ? 3 : 2;
        if (lastTerm.length() < minChars) {
            return SearchStringStatus.TOO_FEW_CHARS;
        }

        // The whole text must match, and \w covers only ASCII letters, digits and underscore. Any
        // other character, including a non-ASCII letter, therefore gives NON_WILDCARDABLE_CHARS.
        if (!trimmedText.matches("\\b[\\w\\s]+\\b")) {
            return SearchStringStatus.NON_WILDCARDABLE_CHARS;
        }

        return SearchStringStatus.WILDCARDABLE;
    }

    /**
     * Maximum number of reference data records to return.
     */
    private static final int MAX_REFERENCE_RECORDS = 500;

    /**
     * Each iterator call starts a fresh pass over the list, so the results can be iterated more
     * than once.
     */
    private static class ReferenceDataResultIterable implements Iterable<ReferenceDataResult> {
        private final List<ReferenceData> iData;

        private ReferenceDataResultIterable(List<ReferenceData> iData) {
            this.iData = iData;
        }

        @Override
        public Iterator<ReferenceDataResult> iterator() {
            return new ReferenceDataResultIterator(iData);
        }
    }

    private static class ReferenceDataResultIterator implements Iterator<ReferenceDataResult> {
        private final Iterator<ReferenceData> iData;

        private ReferenceDataResultIterator(List<ReferenceData> iData) {
            this.iData = iData.iterator();
        }

        @Override
        public boolean hasNext() {
            return iData.hasNext();
        }

        @Override
        public ReferenceDataResult next() {
            // A new ReferenceDataResult is built on each call rather than cached.
            return new ReferenceDataResult(iData.next());
        }

        /**
         * remove does nothing, so the underlying list is never changed through this iterator.
         */
        @Override
        public void remove() {
        }
    }

}
