/*
 * Runs documentation searches over per-product Lucene indexes, turning search criteria into Lucene
 * queries and choosing which indexes a search covers. Per-product searchers are opened lazily and
 * cached by product short name, and the full-documentation and product-filter searchers are built
 * from that cache and kept until a refresh or cleanup drops them. Reference-page lookups match a
 * lowercased file name together with the reference flag. Method lookups collapse hits to one
 * result per product, inventing an anchored link when a product has no real page for the method.
 * The methods that read or change the caches are synchronized on the engine instance.
 */
package com.mathworks.mlwidgets.help.search.lucene;

import com.mathworks.helpsearch.reference.RefEntityType;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.help.HelpInfo;
import com.mathworks.mlwidgets.help.HelpInfoItem;
import com.mathworks.mlwidgets.help.HelpPrefs;
import com.mathworks.mlwidgets.help.HelpUtils;
import com.mathworks.mlwidgets.help.ReferencePageInfo;
import com.mathworks.mlwidgets.help.search.DocSearchCriteria;
import com.mathworks.mlwidgets.help.search.DocSearchEngine;
import com.mathworks.mlwidgets.help.search.DocSearchResult;
import com.mathworks.mlwidgets.help.search.EmptySearchResults;
import com.mathworks.mlwidgets.help.search.ProductPathComparator;
import com.mathworks.mlwidgets.help.search.RankedSearchResult;
import com.mathworks.mlwidgets.help.search.ResultType;
import com.mathworks.mlwidgets.help.search.SearchCriteria;
import com.mathworks.mlwidgets.help.search.SearchException;
import com.mathworks.mlwidgets.help.search.SearchResult;
import com.mathworks.mlwidgets.help.search.SearchResults;
import com.mathworks.mlwidgets.help.search.SearchUnavailableException;
import com.mathworks.mlwidgets.help.search.SortedSearchResults;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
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
import org.apache.lucene.store.FSDirectory;

public class LuceneDocSearchEngine extends DocSearchEngine {

    /**
     * Orders reference-page hits in findReferencePages before they are turned into
     * ReferencePageInfo entries.
     */
    private static final Comparator<SearchResult> sRefPagesComparator = new ProductPathComparator();

    /**
     * Cached searcher over the products marked as selected; null means it is rebuilt on next use,
     * and a refresh without a docroot change clears only this field.
     */
    private Searcher fProdFilterSearcher;
    /**
     * Cached searcher over every installed product whose index opened; null until first use or
     * after cleanup.
     */
    private Searcher fFullDocSearcher;

    /**
     * Per-product searchers keyed by short name; the combined searchers wrap these same objects,
     * so closing them in doCleanup also makes both combined searchers unusable.
     */
    private Map<String, DocIndexSearcher> fSearcherMap = new HashMap<String, DocIndexSearcher>();

    /**
     * Passed to toArray so the copy is typed as DocIndexSearcher[] for the DocMultiSearcher
     * constructor.
     */
    private static final DocIndexSearcher[] EMPTY_SEARCHER_ARRAY = new DocIndexSearcher[0];

    public LuceneDocSearchEngine() {
    }

    /**
     * Builds the full-documentation searcher on a background thread and returns at once; because
     * the getter is synchronized, a search that arrives meanwhile waits for it and then reuses the
     * cached result instead of opening every index again.
     */
    public void loadIndexes() {
        Runnable runnable = new Runnable() {
            public void run() {
                getFullDocSearcher();
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Seeds the cache with searchers that are already open and builds both combined searchers over
     * that same set, so here the product-filter searcher covers every entry rather than only the
     * selected products.
     */
    private LuceneDocSearchEngine(Map<String, DocIndexSearcher> map) throws SearchException {
        fSearcherMap.clear();
        fSearcherMap.putAll(map);
        fFullDocSearcher = buildMultiSearcher(fSearcherMap.values());
        fProdFilterSearcher = buildMultiSearcher(fSearcherMap.values());
    }

    @Override
    protected SearchResults doSearch(SearchCriteria criteria) throws SearchException {
        Query query = getQuery(criteria);

        // A criterion that yields no query cannot be searched, so this is reported as unavailable
        // with code 1 rather than returning empty results.
        if (query == null) {
            throw new SearchUnavailableException(1);
        }

        return doSearch(query, getSearcher(criteria));
    }

    /**
     * Each criterion's query is added as MUST, so a document has to match all of them; the array
     * must hold at least one criterion, because the indexes are picked from criterias[0] alone.
     */
    public SearchResults search(SearchCriteria[] criterias) throws SearchException {
        BooleanQuery query = new BooleanQuery();

        for (SearchCriteria criteria: criterias) {
            query.add(getQuery(criteria), BooleanClause.Occur.MUST);
        }

        // Grab product list from first SearchCriteria
        return doSearch(query, getSearcher(criterias[0]));
    }


    @Override
    protected RefreshThread createRefreshThread(boolean docrootChanged) {
        return new RefreshThread(docrootChanged) {
            protected void doRefresh() {
                // A docroot change reopens every index; otherwise only the product selection may
                // have changed, so only the filter searcher is dropped.
                refreshSearchers(isDocrootChanged());
                updateRefreshState(RefreshState.REFRESH_COMPLETE);
            }
        };
    }

    /**
     * Dropping the filter searcher keeps the per-product indexes open, so the next filtered search
     * only regroups the cached searchers using the current selection.
     */
    private synchronized void refreshSearchers(boolean allProds) {
        if (allProds) {
            doCleanup();
        } else {
            fProdFilterSearcher = null;
        }
    }

    /**
     * An explicit product list takes precedence; an empty list means nothing may be searched and
     * raises code 0. With no list, the filter searcher is used only when both the Doc Center
     * preference and the criterion ask for filtering.
     */
    private Searcher getSearcher(SearchCriteria criteria) throws SearchException {
        String[] products = criteria.getProducts();

        if (products != null) {
            if (products.length > 0) {
                try {
                    return getSearcherForProducts(products);
                } catch (IOException e) {
                    throw new SearchUnavailableException(0);
                }
            } else {
                // Don't search anything
                throw new SearchUnavailableException(0);
            }
        } else {
            if (HelpPrefs.isDocCenterProductFilterEnabled() && criteria.getUseProductFilter()) {
                return getProdFilterSearcher();
            } else {
                return getFullDocSearcher();
            }
        }
    }

    /**
     * A null searcher means no index could be opened and yields empty results, not an error. The
     * results keep the searcher so each hit can later be mapped back to the product index it came
     * from.
     */
    private static SearchResults doSearch(Query query, Searcher searcher) throws SearchException {
        if (searcher == null) {
            // Empty searcher
            return new EmptySearchResults();
        }
        try {
            MWHitCollector collector = new MWHitCollector();
            searcher.search(query, collector);
            return new LuceneDocSearchResults(collector, searcher);
        } catch (IOException e) {
            throw new SearchUnavailableException(1);
        }
    }

    /**
     * Returns null when the item is null, its help location is blank, no index path is found, or
     * the index directory does not exist; only opening the directory or searcher can throw.
     */
    private static DocIndexSearcher openSearcherForProduct(HelpInfoItem hii)
            throws IOException {
        if( hii == null ) return null;
        String helpLoc = hii.getHelpLoc();
        if (helpLoc != null && helpLoc.trim().length() > 0) {
            String prodName = hii.getProductName();
            String path = HelpUtils.getInputFilename(helpLoc, "helpsearch", "helpsearch.student");
            if (path != null) {
                File    indFile = new File(path);
                if (indFile.exists()) {
                    FSDirectory   dir = FSDirectory.getDirectory(indFile, false);
                    // Any lock left on the index directory is forcibly released before the
                    // searcher is opened on it.
                    if (IndexReader.isLocked(dir)) {
                        IndexReader.unlock(dir);
                    }
                    return new DocIndexSearcher(dir, prodName);
                }
            }
        }
        return null;
    }

    /**
     * The cache key is the item's short name when the lookup finds an item, otherwise the string
     * as given. Only non-null searchers are cached, so a product without a usable index is looked
     * up again on every call, and an unknown name yields null.
     */
    private synchronized DocIndexSearcher getSearcherForProduct(String product) throws IOException {
        DocIndexSearcher searcher;
        final String prodName = product;

        // Get the searcher from the map
        // Derive the short name if a full name was passed in.
        HelpInfoItem hii = HelpInfo.getHelpInfoItemByShortName(prodName);
        String shortName = prodName;
        if( hii != null ) {
            shortName = hii.getShortName();
        }
        if (fSearcherMap.containsKey(shortName)) {
            searcher = fSearcherMap.get(shortName);
        } else {
            searcher = openSearcherForProduct(hii);
            if (searcher != null) {
                addProductSearcher(shortName, searcher);
            }
        }
        return searcher;
    }

    private synchronized void addProductSearcher(String shortName, DocIndexSearcher searcher) {
        fSearcherMap.put(shortName, searcher);
    }

    /**
     * With one product an IOException reaches the caller, which reports it as unavailable; with
     * several, products that fail or have no index are skipped. For example ["a", "b"] where b has
     * no index gives a's own searcher, and if neither opens the result is null, which doSearch
     * turns into empty results.
     */
    private Searcher getSearcherForProducts(String[] prods) throws IOException {
        Searcher searcher = null;
        if (prods.length == 1) {
            // One product
            searcher = getSearcherForProduct(prods[0]);
        } else {
            // Multiple products
            List<DocIndexSearcher> searchers = new ArrayList<DocIndexSearcher>();
            for (String prod: prods) {
                try {
                    DocIndexSearcher prodSearcher = getSearcherForProduct(prod);
                    if (prodSearcher != null) {
                        searchers.add(prodSearcher);
                    }
                } catch (IOException x) {
                    // If one product index is corrupt or cannot be opened, the other products will still be searched
                }
            }
            searcher = buildMultiSearcher(searchers);
        }
        return searcher;
    }

    /**
     * Builds from every installed product the first time. A null result is not cached, so when no
     * index opens the next call tries again.
     */
    private synchronized Searcher getFullDocSearcher() {
        if (fFullDocSearcher != null) {
            return fFullDocSearcher;
        }
        HelpInfoItem[] hiis = HelpInfo.getInstalledProductHelpInfo();
        List<DocIndexSearcher> searchers = new ArrayList<DocIndexSearcher>();

        for (HelpInfoItem hii : hiis) {
            try {
                DocIndexSearcher searcher = getSearcherForProduct(hii.getShortName());
                if (searcher != null) {
                    searchers.add(searcher);
                }
            } catch (IOException x) {
                // If one product index is corrupt or cannot be opened, the other products will still be searched
            }
        }
        fFullDocSearcher = buildMultiSearcher(searchers);
        return fFullDocSearcher;
    }

    private synchronized Searcher getProdFilterSearcher() {
        if (fProdFilterSearcher != null) {
            return fProdFilterSearcher;
        }
        HelpInfoItem[] hiis = HelpInfo.getInstalledProductHelpInfo();
        List<DocIndexSearcher> searchers = new ArrayList<DocIndexSearcher>();

        for (HelpInfoItem hii : hiis) {
            // Only products marked as selected go into the filtered searcher; a selection change
            // takes effect once refreshSearchers clears this cache.
            if (hii.isSelected()) {
                try {
                    DocIndexSearcher searcher = getSearcherForProduct(hii.getShortName());
                    if (searcher != null) {
                        searchers.add(searcher);
                    }
                } catch (IOException x) {
                    // If one product index is corrupt or cannot be opened, the other products will still be searched
                }
            }
        }
        fProdFilterSearcher = buildMultiSearcher(searchers);
        return fProdFilterSearcher;
    }

    /**
     * No searchers gives null, exactly one gives that searcher unwrapped, and more are combined
     * into a DocMultiSearcher; an IOException while combining also gives null. Returning the
     * single searcher as-is matters to LuceneDocSearchResults, which reads the product straight
     * from a DocIndexSearcher.
     */
    private static Searcher buildMultiSearcher(Collection<DocIndexSearcher> searchers) {
        Searcher searcher = null;
        try {
            if (searchers.size() > 1) {
                searcher = new DocMultiSearcher(searchers.toArray(EMPTY_SEARCHER_ARRAY));
            } else if (searchers.size() == 1) {
                searcher = searchers.iterator().next();
            }
        } catch (IOException e) {
            return null;
        }

        return searcher;
    }


    /**
     * Layers are applied in order: the visitor builds the base query from the criterion's
     * expression, the reference-only restriction is added for DocSearchCriteria, and the student
     * filter is added last. An error from the search library is rethrown as UNKNOWN_ERROR.
     */
    private static Query getQuery(SearchCriteria criteria) throws SearchException {
        final LuceneDocSearchVisitor visitor;
        if (criteria instanceof DocSearchCriteria) {
            DocSearchCriteria docCriteria = (DocSearchCriteria)criteria;
            visitor = new LuceneDocSearchVisitor(docCriteria.getSearchFields());
        } else {
            visitor = new LuceneDocSearchVisitor();
        }
        try {
            criteria.getExpression().accept(visitor);
        } catch (com.mathworks.search.SearchException e) {
            throw new SearchUnavailableException(SearchUnavailableException.Type.UNKNOWN_ERROR, e);
        }
        Query query = visitor.getBaseQuery();

        if (criteria instanceof DocSearchCriteria) {
            query = getDocQuery(query, (DocSearchCriteria)criteria);
        }

        // If not student version, exclude documents flagged as student-only
        if (!Matlab.isMatlabAvailable() || !Matlab.isStudentVersion()) {
            Query notStudentQuery = new TermQuery(new Term("student", "1"));
            BooleanQuery bQuery = new BooleanQuery();
            bQuery.add(query, BooleanClause.Occur.MUST);
            bQuery.add(notStudentQuery, BooleanClause.Occur.MUST_NOT);
            query = bQuery;
        }
        return query;
    }

    /**
     * Leaves the query unchanged unless the criterion asks for reference pages only.
     */
    private static Query getDocQuery(Query query, DocSearchCriteria docCriteria) {
        if (docCriteria.getSearchRefPagesOnly()) {
            // Create a new query that is an AND of the query we just got and the ref field
            Query refQuery = new TermQuery(new Term("reference", "1"));
            BooleanQuery newQuery = new BooleanQuery();
            newQuery.add(refQuery, BooleanClause.Occur.MUST);
            newQuery.add(query, BooleanClause.Occur.MUST);
            return newQuery;
        } else {
            return query;
        }
    }
	
    @Override
    protected synchronized void doCleanup() {
        if (fSearcherMap != null) {
            for (DocIndexSearcher searcher: fSearcherMap.values()) {
                try {
                    searcher.close();
                } catch (IOException e) {
                    // Nothing to do
                }
            }
            fSearcherMap.clear();
            fFullDocSearcher = null;
            fProdFilterSearcher = null;
        }
    }

    @Override
    public boolean canFindReferencePages() {
        return true;
    }

    /**
     * Results are sorted with sRefPagesComparator, and each becomes a ReferencePageInfo holding
     * its product's short name and full URL. Every hit's product name must resolve through
     * getHelpInfoItemByName, since its short name is read with no null check.
     */
    @Override
    public synchronized ReferencePageInfo[] findReferencePages(String commandArg, 
            String prod, boolean includeMethods)
            throws SearchException {
        SearchResults unsortedResults = findUnsortedReferencePages(commandArg, prod, includeMethods);
        
        SearchResults sortedResults = new SortedSearchResults(unsortedResults, sRefPagesComparator);
        ReferencePageInfo[] refResults = new ReferencePageInfo[sortedResults.getNumResults()];
        for (int k = 0; k < refResults.length; k++) {
            DocSearchResult refPageResult = (DocSearchResult)sortedResults.getResult(k);
            HelpInfoItem refPageProd = HelpInfo.getHelpInfoItemByName(refPageResult.getProduct());
            String shortName = refPageProd.getShortName();
            String relPath = refPageResult.getFullUrl();
            refResults[k] = new ReferencePageInfo(shortName, relPath);
        }

        return refResults;
    }

    /**
     * Decides how a command argument should be written so that it reaches the wanted page. Only
     * products from path position 0 up to the target are searched. Example: target "x" at position
     * 3 and argument "plot": a hit in x plus a hit in an earlier product gives "x/plot", a hit
     * only in x gives "plot", and no hit in x gives null. With no product, any hit returns the
     * argument unchanged and none returns null.
     */
    @Override
    public synchronized String findDocCommandArg(String commandArg, 
            String prod, boolean includeMethods)
            throws SearchException {
        String resultCommandArg = null;
        String prodFilter = prod;
        String prodShortName = prodFilter; // short name of the target product
        HelpInfoItem targetHii = null;

        // Default to including all products
        int maxProdIdx = HelpInfo.getNumProductsInstalled();
        
        if( prodFilter != null ) {
            // Documentation is being requested for a specific product.
            // Convert prodFilter to ShortName.
            targetHii = HelpInfo.getHelpInfoItemByShortName( prodFilter );
            // An unknown product leaves targetHii null, so the decision below takes the branch
            // that would be used if no product had been given.
            if( targetHii != null ) {
                maxProdIdx = targetHii.getPathPosition();
                prodShortName = targetHii.getShortName();
            }
        }

        String targetProdName = null; 
        List<DocIndexSearcher> searchers = new ArrayList<DocIndexSearcher>();
        for( int i = 0; i <= maxProdIdx; i++ ) {
            // Re-get each HelpInfoItem because we can't assume they are in DB order
            HelpInfoItem hii = HelpInfo.getHelpInfoItemAtPathPos(i);
            if( hii != null ) {
                try {
                    if( hii.hasRefPages() ) {
                        DocIndexSearcher searcher = getSearcherForProduct( hii.getShortName() );
                        if (searcher != null) {
                            searchers.add(searcher);
                        }
                        // The target's own searcher is added before the loop stops, so the target
                        // is searched and products later on the path are not.
                        if( prodShortName != null && prodShortName.equals( hii.getShortName() )) {
                            // Save the product name of the target product (as opposed to the short
                            // name)
                            targetProdName = hii.getProductName();
                            break;
                        }
                    }
                } catch (IOException x) {
                    // If one product index is corrupt or cannot be opened, the other products will still be searched
                }
            }
        }
        
        // All collected indexes are searched at once; when none opened, buildMultiSearcher returns
        // null and the results are empty.
        SearchResults results = doSearch( 
                includeMethods ? buildMethodRefPageQuery(commandArg) : buildRefPageQuery(commandArg),
                buildMultiSearcher(searchers)
                );

        boolean searchTargetResult = false;
        boolean searchOtherResult = false;
        Iterator<SearchResult> iter = results.getResultsIterator();
        while( iter.hasNext() ) {
            final SearchResult result = iter.next();
            // Hits are classified by product name, not short name, which is why targetProdName was
            // stored during the loop.
            if( targetProdName != null && result.getProduct().equals( targetProdName ) ) {
                searchTargetResult = true;
                continue;
            }
            searchOtherResult = true;
        }
        if( targetHii != null ) {
            // Looking for a command argument with a specific product.
            if( !searchTargetResult ) {
                return null;
            }
            if( searchOtherResult ) {
                resultCommandArg = prodShortName + "/" + commandArg;
            } else {
                resultCommandArg = commandArg;
            }
        } else {
            if( !searchOtherResult ) {
                return null;
            }
            resultCommandArg = commandArg;
            
        }
        return resultCommandArg;
    }



    /**
     * With a product, only that product's index is searched, and an unopenable index is reported
     * as code 0; without one, the full-documentation searcher is used. Empty or missing results
     * become EmptySearchResults.
     */
    private synchronized SearchResults findUnsortedReferencePages(String commandArg, 
            String prod, boolean includeMethods)
            throws SearchException {
        Searcher refPageSearcher;
        if (prod != null) {
            try {
                refPageSearcher = getSearcherForProduct(prod);
            } catch (IOException x) {
                throw new SearchUnavailableException(0);
            }
        } else {
            // Create searcher for all reference pages
            refPageSearcher = getFullDocSearcher();
        }

        if (refPageSearcher != null) {
            final SearchResults results =
                    doSearch(includeMethods ? buildMethodRefPageQuery(commandArg) : buildRefPageQuery(commandArg),
                             refPageSearcher);
            if (results != null && results.getNumResults() > 0) {
                // If methods are included, keep one reference page result per product
                return includeMethods ? new RefPageResults(results, commandArg) : results;
            }
        }
        return new EmptySearchResults();
    }

    /**
     * Example: "plot" becomes filename "plot.html" in the default locale's lower case, and it must
     * also carry reference "1".
     */
    private static Query buildRefPageQuery(String cmdArg) {
        String fixedCmdArg = getRefPageName(cmdArg);
        BooleanQuery query = new BooleanQuery();
        Term filenameTerm = new Term("filename", fixedCmdArg.toLowerCase(Locale.getDefault()));
        Query filenameQuery = new TermQuery(filenameTerm);
        query.add(filenameQuery, BooleanClause.Occur.MUST);
        Term refTerm = new Term("reference", "1");
        Query refQuery = new TermQuery(refTerm);
        query.add(refQuery, BooleanClause.Occur.MUST);
        return query;
    }

    /**
     * Example: "cls.meth" gives the real name "cls.meth.html". The replacement matches the first
     * dot-free segment followed by ".html", which here is "meth.html", so the section name is
     * "cls.html". Either file name may match, but the reference flag is required.
     */
    private static Query buildMethodRefPageQuery(String cmdArg) {
        String realMethodRef = getRefPageName(cmdArg);
        
        // Also generate the "fake" ref page path for method
        String fakeMethodRef = realMethodRef.replaceFirst("[^\\.]*\\.html", "html");
        
        BooleanQuery query = new BooleanQuery();

        // Create the ref page query
        Term realFilenameTerm = new Term("filename", realMethodRef.toLowerCase(Locale.getDefault()));
        Query realFilenameQuery = new TermQuery(realFilenameTerm);

        // Create the "method" query which looks for "fake" documents that section the methods
        Term methodFilenameTerm = new Term("filename", fakeMethodRef.toLowerCase(Locale.getDefault()));
        Query methodFilenameQuery = new TermQuery(methodFilenameTerm);
        
        BooleanQuery nameQuery = new BooleanQuery();
        nameQuery.add(realFilenameQuery, BooleanClause.Occur.SHOULD);
        nameQuery.add(methodFilenameQuery, BooleanClause.Occur.SHOULD);

        Term refTerm = new Term("reference", "1");
        Query refQuery = new TermQuery(refTerm);
        query.add(nameQuery, BooleanClause.Occur.MUST);
        query.add(refQuery, BooleanClause.Occur.MUST);

        return query;
    }

    /**
     * Appends ".html" unless the argument contains a dot and already ends with ".html": "plot"
     * becomes "plot.html", "a.b" becomes "a.b.html", and "doc.html" stays as it is. The check is
     * case-sensitive, so "doc.HTML" still has ".html" appended.
     */
    private static String getRefPageName(String cmdArg) {
        String refName = cmdArg;
        if (cmdArg.indexOf('.') > -1) {
            if (!refName.endsWith(".html")) {
                refName = refName + ".html";
            }
        } else {
            refName = refName + ".html";
        }
        return refName;
    }

    /**
     * Keeps one result per product: a hit named exactly after the lowercased argument plus ".html"
     * is the real page and always replaces anything stored for its product. Otherwise the first
     * other hit for a product is wrapped as a method result. The order comes from a HashMap, so it
     * is unspecified, and findReferencePages sorts it afterwards.
     */
    private static class RefPageResults implements SearchResults {

        private List<SearchResult> iFilteredResults;

        private RefPageResults(SearchResults realResults, String cmdArg) {
            // The text after the last dot, or the whole argument when there is no dot: "cls.meth"
            // gives "meth".
            String methodName = cmdArg.substring(cmdArg.lastIndexOf('.') + 1);

            Map<String, SearchResult> prodToMethodResult = new HashMap<String, SearchResult>();
            Iterator<SearchResult> iter = realResults.getResultsIterator();
            while (iter.hasNext()) {
                final DocSearchResult result = (DocSearchResult)iter.next();
                if (result.getFilename().equals(cmdArg.toLowerCase(Locale.getDefault()) + ".html")) {
                    // This is real ref page so put it in the map
                    prodToMethodResult.put(result.getProduct(), result);
                } else {
                    // If we don't have the ref page, use the first result to fake a ref page for the method
                    if (!prodToMethodResult.containsKey(result.getProduct())) {
                        prodToMethodResult.put(result.getProduct(), new MethodRefPageResult(result, methodName));
                    }
                }
            }
            iFilteredResults = new ArrayList<SearchResult>(prodToMethodResult.values());
        }

        public Iterator<SearchResult> getResultsIterator() {
            return iFilteredResults.iterator();
        }

        public SearchResult getResult(int num) {
            return iFilteredResults.get(num);
        }

        public int getNumResults() {
            return iFilteredResults.size();
        }
    }

    /**
     * Wraps a section hit so that it looks like a page for one method. Most values come from the
     * wrapped hit, but the method name is reported as the function and the entity, the entity type
     * is METHOD, there is no summary, and the URL gets an anchor.
     */
    private static class MethodRefPageResult implements DocSearchResult {

        private DocSearchResult iRealResult;
        private String iMethodName;

        private MethodRefPageResult(DocSearchResult realResult, String methodName) {
            iRealResult = realResult;
            iMethodName = methodName;
        }

        @Override
        public String getTitle() {
            return iRealResult.getTitle();
        }

        @Override
        public String getSection() {
            return iRealResult.getSection();
        }

        @Override
        public boolean isReferencePage() {
            return iRealResult.isReferencePage();
        }

        @Override
        public String getRefPageSummary() {
            return null;
        }

        @Override
        public String getRefPageFunction() {
            return iMethodName;
        }

        @Override
        public String getProduct() {
            return iRealResult.getProduct();
        }

        /**
         * For example a wrapped URL ending in "cls.html" with method "meth" gives "cls.html#meth".
         */
        public String getFullUrl() {
            // Add the method to the real result as an anchor
            return iRealResult.getFullUrl() + '#' + iMethodName;
        }

        @Override
        public String getFilename() {
            return iRealResult.getFilename();
        }

        public String getFileEncoding() {
            return iRealResult.getFileEncoding();
        }

        public String getBody() {
            return iRealResult.getBody();
        }

        public ResultType getResultType() {
            return iRealResult.getResultType();
        }

        public RefEntityType getReferenceEntityType() {
            return RefEntityType.METHOD;
        }

        public String getReferenceEntity() {
            return iMethodName;
        }

        public float getScore() {
            return iRealResult.getScore();
        }

        public int compareTo(RankedSearchResult result) {
            return iRealResult.compareTo(result);
        }
    }

    /**
     * Utility method for diagnostic purposes.  Prints an explanation for
     * how the search results are scored.
     */
    public void explain(SearchCriteria criteria, int hitNum) {
        // Prints up to hitNum explanations to standard output; any exception is printed as a stack
        // trace and not rethrown.
        try {
            Query query = getQuery(criteria);
            Searcher searcher = getSearcher(criteria);
            Hits hits = searcher.search(query);
            for (int i = 0; i < Math.min(hitNum, hits.length()); i++) {
                // Get an explanation to the score
                Explanation explain = searcher.explain(query, hits.id(i));
                System.out.println("-------------------------");
                Document d = hits.doc(i);
                System.out.println("Title: " + d.get("title"));
                System.out.println(explain.toString());
            }
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    /**
     *  Is this search engine cleaned up?
     */
    public synchronized boolean isCleanedUp() {
        boolean ret = false;
        // A refresh without a docroot change clears only the filter searcher, so this stays false
        // until doCleanup or until nothing has been opened yet.
        if( fProdFilterSearcher == null && fFullDocSearcher == null && ( 
                fSearcherMap == null || fSearcherMap.isEmpty() ) ) {
            ret = true;
        }
        return ret;
    }

}
