/*
 * Runs documentation searches over per-product Lucene indexes, choosing which indexes to query
 * from the search criteria and the product-filter preference. Each product's searcher is opened
 * once and cached in a map keyed by product short name. The all-products searcher and the
 * filtered-product searcher are built from those cached entries and are kept in their own fields.
 * A search turns the criteria's expression into a Lucene query through a visitor, runs it with a
 * hit collector and wraps the hits as results, either on a new thread that reports to an observer
 * or on the caller's thread. refresh, cleanup and setDependencies drop cached searchers, and
 * cleanup also closes every per-product searcher.
 */
package com.mathworks.mlwidgets.help.search.lucene;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.help.HelpInfo;
import com.mathworks.mlwidgets.help.HelpInfoItem;
import com.mathworks.mlwidgets.help.HelpPrefs;
import com.mathworks.mlwidgets.help.HelpUtils;
import com.mathworks.mlwidgets.help.search.DocSearchEngine;
import com.mathworks.mlwidgets.help.search.DocSearchField;
import com.mathworks.mlwidgets.help.search.DocSearchResult;
import com.mathworks.mlwidgets.help.search.EmptySearchResults;
import com.mathworks.mlwidgets.help.search.SearchCompletionObserver;
import com.mathworks.mlwidgets.help.search.SearchCriteria;
import com.mathworks.mlwidgets.help.search.SearchException;
import com.mathworks.mlwidgets.help.search.SearchResults;
import com.mathworks.mlwidgets.help.search.SearchUnavailableException;
import com.mathworks.mlwidgets.help.search.SuggestionObserver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Explanation;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Searcher;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

public class LuceneDocSearchEngine extends DocSearchEngine {

    //MWSearcher for filtered product
    private MWSearcher fProdFilterSearcher;
    //MWSearcher of all the docs in all the installed products
    private MWSearcher fFullDocSearcher;
    //Map of productID to MWSearcher
    private Map<String, DocIndexSearcher> fSearcherMap = new HashMap<String, DocIndexSearcher>();
    /**
     * Passed with "helpsearch" to HelpUtils.getInputFilename when a product's index folder is
     * resolved; that method decides how the two names are used.
     */
    private static final String STUDENT_INDEX_DIRECTORY = "helpsearch.student"; //NON-NLS
    /**
     * Supplies help info, index folders and Lucene directories. It can be swapped through
     * setDependencies and is read through the synchronized getter, so every thread sees the
     * current provider.
     */
    private LuceneDocSearchDependencies fDependencies;

    public LuceneDocSearchEngine() {
        this.fDependencies = new DefaultDependencies();
    }

    /**
     * Builds and caches the all-products searcher on a background thread and returns at once.
     * Because getFullDocSearcher is synchronized and checks its cache first, a search that arrives
     * during the build waits for it and does not build a second one.
     */
    public void loadIndexes() {
        Runnable run = new Runnable() {
            public void run() {
                getFullDocSearcher(); //cause a fullDocSearcher to get created and cached
            }
        };
        new Thread(run).start();
    }

    public void search(final SearchCriteria criteria, final SearchCompletionObserver<DocSearchResult> observer) {
        Runnable run = new Runnable() {
            public void run() {
                SearchResults result;
                try {
                    // Arguments are evaluated left to right, so the query is built before a
                    // searcher is chosen; an expression that yields no query fails before any
                    // index is opened. The observer hears either searchComplete or searchFailed
                    // from this thread.
                    result = doSearch(getQuery(criteria), getMWSearcher(criteria));
                    observer.searchComplete(result);
                } catch (SearchException e) {
                    observer.searchFailed(e);
                }
            }
        };
        new Thread(run).start();
    }

    @Override
    protected SearchResults<DocSearchResult> synchronousSearch(SearchCriteria criteria) throws SearchException {
        // Takes the same path as search, but on the caller's thread, and throws failures instead
        // of reporting them.
        return doSearch(getQuery(criteria), getMWSearcher(criteria));
    }

    /**
     * When indexUpdated is true, every cached searcher is closed and forgotten, so the next search
     * reopens indexes from disk. When it is false, only the filtered-product searcher is dropped;
     * the per-product map and the full searcher stay.
     */
    public synchronized void refresh(boolean indexUpdated) {
        //If index differs at any time, completely nuke all searchers
        if (indexUpdated) cleanup();
        else {
            //otherwise just nuke prodfilter
            this.fProdFilterSearcher = null;
        }
    }

    /**
     * An empty or missing product list uses the preference-driven default when the criteria ask
     * for the product filter, and the all-products searcher otherwise. A non-empty list searches
     * only those products. The result can be null when no index opened, and doSearch turns that
     * into empty results.
     */
    private MWSearcher getMWSearcher(SearchCriteria criteria) throws SearchException {
        MWSearcher searcher;
        String[] targetProducts = criteria.getProducts();
        if (targetProducts == null || targetProducts.length <= 0) {
            if (criteria.getUseProductFilter()) searcher = getDefaultSearcher();
            else searcher = getFullDocSearcher();
        }
        else {
            try {
                searcher = getSearcherForProducts(targetProducts);
            } catch (IOException e) {
                // An IOException while opening the named products' indexes is reported as search
                // unavailable.
                throw new SearchUnavailableException(0);
            }
        }
        return searcher;
    }

    /**
     * The preference is read on every call, so switching the filter on or off takes effect at the
     * next search. The filtered searcher itself stays cached until refresh or cleanup drops it.
     */
    private MWSearcher getDefaultSearcher() {
        boolean prodFilterOn = HelpPrefs.isDocCenterProductFilterEnabled();
        if (prodFilterOn) {
            return getProdFilterSearcher();
        }
        else return getFullDocSearcher();
    }


    private static SearchResults<DocSearchResult> doSearch(Query query, MWSearcher searcher) throws SearchException {
        // A null searcher means no index could be opened, and it gives empty results rather than
        // an error.
        if (searcher == null) return new EmptySearchResults<DocSearchResult>();
        try {
            final MWHitCollector collector = new MWHitCollector();
            // Every hit goes into the collector. LuceneDocSearchResults later builds result
            // objects from it on demand, using the same searcher.
            searcher.getSearcher().search(query, collector);
            return new LuceneDocSearchResults(collector, searcher.getSearcher());
        } catch (IOException e) {
            throw new SearchUnavailableException(1);
        }
    }

    /**
     * create MWSearcher for a single product
     */
    private DocIndexSearcher openSearcherForProduct(HelpInfoItem helpItem) throws IOException {
        // Returns null when there is no help item or no index folder can be derived from it.
        if (helpItem == null) return null;
        File indexDir = getDependencies().getIndexDirectory(helpItem);
        if (indexDir != null) {
            Directory indexDirectory = getDependencies().getLuceneDirectory(indexDir);
            // Any lock left on the index directory is cleared before the searcher opens it.
            if (IndexReader.isLocked(indexDirectory)) {
                IndexReader.unlock(indexDirectory);
            }
            String prodName = helpItem.getProductName();
            DocIndexSearcher searcher = new DocIndexSearcher(indexDirectory, prodName, indexDir.getParent());
            return searcher;
        }
        else return null;
    }

    /**
     * get the MWSearcher for a given product.  Short Product name is usually not
     * filled in by calling function, so get it from the helpinfo
     */
    private synchronized DocIndexSearcher getSearcherForProduct(String productID) throws IOException {
        String realProdID = productID;
        //Only fill in product ID if working with a full product.  Demo product ids are the same as shortname
        HelpInfoItem helpItem = getDependencies().getHelpInfoItemByShortName(realProdID);
        if (helpItem != null) {
            realProdID = helpItem.getShortName();
        }
        // A cached searcher is returned without being reopened. Because the method is
        // synchronized, two threads cannot open the same product's index at once.
        if (fSearcherMap.containsKey(realProdID)) return fSearcherMap.get(realProdID);
        // With no help info this returns null, so nothing is cached and the caller gets null.
        DocIndexSearcher searcher = openSearcherForProduct(helpItem);
        if (searcher != null) {
            addProductSearcher(realProdID, searcher);
        }
        return searcher;
    }

    private synchronized void addProductSearcher(String productID, DocIndexSearcher searcher) {
        fSearcherMap.put(productID, searcher);
    }

    //build a MWSearcher for a group of products
    private MWSearcher getSearcherForProducts(String[] productIDs) throws IOException {
        //A single searcher per product is cached, but if there are multiple products
        //create a multi-searcher.
        if (productIDs.length == 1) {
            // A single product returns its cached searcher directly, and that searcher may be
            // null.
            return getSearcherForProduct(productIDs[0]);
        }
        // Products whose index is missing or fails to open are skipped. If none remain the result
        // is null; if exactly one remains, it is used without a multi-searcher.
        List<DocIndexSearcher> indexSearchers = new ArrayList<DocIndexSearcher>();
        for (String productID : productIDs) {
            try {
                DocIndexSearcher indexSearch = getSearcherForProduct(productID);
                if (indexSearch != null) indexSearchers.add(indexSearch);
            } catch (IOException e) {
                //do nothing and print no results if cannot find searcher.
            }
        }
        return buildMultiSearcher(indexSearchers);
    }

    //create a multisearch of all the installed products
    private synchronized MWSearcher getFullDocSearcher() {
        // Cached until cleanup clears it, and built from every installed product's cached
        // searcher.
        if (fFullDocSearcher != null) return fFullDocSearcher;
        HelpInfoItem[] helpInfo = getDependencies().getInstalledProductHelpInfo();
        List<DocIndexSearcher> indexSearchers = new ArrayList<DocIndexSearcher>();
        for (HelpInfoItem item : helpInfo) {
            try {
                final DocIndexSearcher searcher = getSearcherForProduct(item.getShortName());
                if (searcher != null) {
                    indexSearchers.add(searcher);
                }
            }
            catch (IOException e) {
                //its ok to proceed if this one product search cant be loaded.
            }
        }
        fFullDocSearcher = buildMultiSearcher(indexSearchers);
        return fFullDocSearcher;
    }

    //create a multisearcher of the selected products in the product filter
    private synchronized MWSearcher getProdFilterSearcher() {
        // Built like the full searcher, but only from products marked selected. It is cached until
        // refresh or cleanup clears it.
        if (fProdFilterSearcher != null) return fProdFilterSearcher;
        HelpInfoItem[] helpInfo = getDependencies().getInstalledProductHelpInfo();
        List<DocIndexSearcher> indexSearchers = new ArrayList<DocIndexSearcher>();
        for (HelpInfoItem item : helpInfo) {
            if (item.isSelected()) {
                try {
                    final DocIndexSearcher searcher = getSearcherForProduct(item.getShortName());
                    if (searcher != null) {
                        indexSearchers.add(searcher);
                    }
                }
                catch (IOException e) {
                    //its ok to proceed if this one product search cant be loaded.
                }
            }
        }
        fProdFilterSearcher = buildMultiSearcher(indexSearchers);
        return fProdFilterSearcher;
    }


    //build a multisearcher for a group of InexSearchers
    private static MWSearcher buildMultiSearcher(Collection<DocIndexSearcher> indexSearchers) {
        // Two or more searchers are combined and exactly one is returned as it is. Zero searchers,
        // or an IOException while combining, gives null.
        try {
            if (indexSearchers.size() > 1) {
                DocIndexSearcher[] theSearchers = indexSearchers.toArray(new DocIndexSearcher[indexSearchers.size()]);
                return new DocMultiSearcher(theSearchers);
            }
            else if (indexSearchers.size() == 1) {
                return indexSearchers.iterator().next();
            }
        } catch (IOException e) {  }//do nothing
        return null;
    }

    /**
     * A fresh visitor walks the criteria expression to build the base query. A null base query is
     * reported as search unavailable.
     */
    private static Query getQuery(SearchCriteria criteria) throws SearchException {
        LuceneDocSearchVisitor visitor = new LuceneDocSearchVisitor();
        criteria.getExpression().accept(visitor);
        Query query = visitor.getBaseQuery();
        if (query == null) throw new SearchUnavailableException(1);
        // Student pages are excluded unless MATLAB is available and is the student version. The
        // base query must match, and documents whose student-page field is "1" must not. For
        // example, outside MATLAB isMatlabAvailable is false, so the exclusion is always added.
        if (!Matlab.isMatlabAvailable() || !Matlab.isStudentVersion()) {
            //Unless running in the MATLAB Student version, exclude student pages
            TermQuery studentQuery = new TermQuery(new Term(DocSearchField.STUDENT_PAGE.getFieldName(), "1")); //NON-NLS
            BooleanQuery combo = new BooleanQuery();
            combo.add(query, BooleanClause.Occur.MUST);
            combo.add(studentQuery, BooleanClause.Occur.MUST_NOT);
            return combo;
        }
        return query;
    }

    public void suggestCommonTerms(final String searchString, final SuggestionObserver observer, final int max) {
        Runnable run = new Runnable() {
            public void run() {
                // Runs on a new thread against the preference-driven default searcher and offers
                // up to max completions drawn from the body field. When no searcher exists, the
                // observer is not called.
                MWSearcher searcher = getDefaultSearcher();
                if (searcher != null) {
                    IndexReader reader = searcher.getIndexReader();
                    SuggestionProvider suggestionProvider = new SuggestionProvider(reader, DocSearchField.BODY);
                    Collection<String> suggestions = suggestionProvider.getSuggestions(searchString, max);
                    observer.suggestionsFound(searchString, suggestions);
                }
            }
        };
        new Thread(run).start();
    }

    /**
     * Closes each cached per-product searcher, ignoring close failures, then empties the map. It
     * also drops both combined searchers, because they were built from the searchers just closed.
     */
    public synchronized void cleanup() {
        if (fSearcherMap != null) {
            for (DocIndexSearcher indexSearcher : fSearcherMap.values()) {
                try {
                    indexSearcher.close();
                } catch (IOException e) {
                    //ignore, no way to recover.
                }
            }
            fSearcherMap.clear();
            fFullDocSearcher = null;
            fProdFilterSearcher = null;
        }
    }

    /**
     * Prints score explanations of the top results, for debugging.
     */
    @SuppressWarnings({"JavaDoc"})
    public void explain(SearchCriteria criteria, int maxResults) {
        // Prints the title and Lucene score explanation of each of the first maxResults hits to
        // standard output. Any exception ends the loop.
        try {
            Query query = getQuery(criteria);
            Searcher indexsearcher = getMWSearcher(criteria).getSearcher();
            Hits hits = indexsearcher.search(query);
            for (int i = 0; i < Math.min(maxResults, hits.length()); i++) {
                Explanation explanation = indexsearcher.explain(query, hits.id(i));
                System.out.println("-------------------------");
                Document doc = hits.doc(i);
                System.out.println("Title: " + doc.get(DocSearchField.TITLE.getFieldName())); //NON-NLS
                System.out.println(explanation.toString());
            }
        } catch (Exception e) {}
    }

    /**
     * True only when neither combined searcher is cached and the per-product map is empty or
     * absent.
     */
    public synchronized boolean isCleanedUp() {
        return (fProdFilterSearcher == null) && (fFullDocSearcher == null) &&
                (fSearcherMap == null || fSearcherMap.isEmpty());
    }

    /**
     * Default dependency provider, backed by HelpInfo and the installed help locations.
     */
    private static class DefaultDependencies implements LuceneDocSearchDependencies {

        public HelpInfoItem[] getInstalledProductHelpInfo() {
            return HelpInfo.getInstalledProductHelpInfo();
        }

        public HelpInfoItem getHelpInfoItemByShortName(String shortName) {
            return HelpInfo.getHelpInfoItemByShortName(shortName);
        }

        /**
         * Returns null when the item has no non-blank help location or no index file name can be
         * derived from it.
         */
        public File getIndexDirectory(HelpInfoItem helpItem) {
            String helploc = helpItem.getHelpLoc();
            //find the index location by converting the helploc URL to a filename
            if (helploc != null && helploc.trim().length() > 0) {
                String indexDirName = HelpUtils.getInputFilename(helploc, "helpsearch", //NON-NLS
                        STUDENT_INDEX_DIRECTORY);
                if (indexDirName != null) {
                    return new File(indexDirName);
                }
            }
            return null;
        }

        public Directory getLuceneDirectory(File file) throws IOException {
            // Passing false opens the existing directory without creating or erasing an index.
            return FSDirectory.getDirectory(file, false);
        }
    }

    /**
     * Decides where help info, index folders and Lucene directories come from, so the engine can
     * be pointed at other sources through setDependencies.
     */
    public interface LuceneDocSearchDependencies {
        HelpInfoItem[] getInstalledProductHelpInfo();

        HelpInfoItem getHelpInfoItemByShortName(String shortName);

        File getIndexDirectory(HelpInfoItem helpItem);

        Directory getLuceneDirectory(File file) throws IOException;
    }

    /**
     * Replacing the provider also clears every cached searcher, since those were opened through
     * the old provider.
     */
    public synchronized void setDependencies(LuceneDocSearchDependencies dependencies) {
        fDependencies = dependencies;
        cleanup();
    }

    public synchronized LuceneDocSearchDependencies getDependencies() {
        return fDependencies;
    }
}
