/*
 * Runs demo searches against Lucene indexes that sit in a demosearch folder beside each demos.xml
 * file MATLAB finds on its path. The first search asks MATLAB, through feval of which, for those
 * files. It then blocks until FinishRefreshThread has opened one DemoIndexSearcher per product and
 * stored them in fAllSearchers. getSearcher combines either all of them, or only the products that
 * pass the doc center product filter, into one Searcher. search turns the criteria into a query
 * with LuceneDemoSearchVisitor, collects hits into an MWHitCollector and wraps both in
 * LuceneDemoSearchResults.
 */
package com.mathworks.mlwidgets.help.search.lucene;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.help.DemoInfoUtils;
import com.mathworks.mlwidgets.help.HelpPrefs;
import com.mathworks.mlwidgets.help.search.DemoSearchEngine;
import com.mathworks.mlwidgets.help.search.EmptySearchResults;
import com.mathworks.mlwidgets.help.search.SearchCriteria;
import com.mathworks.mlwidgets.help.search.SearchException;
import com.mathworks.mlwidgets.help.search.SearchResults;
import com.mathworks.mlwidgets.help.search.SearchUnavailableException;
import com.mathworks.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.Searcher;
import org.apache.lucene.store.FSDirectory;

public class LuceneDemoSearchEngine extends DemoSearchEngine implements
    LuceneDemoSearchConstants {
    /**
     * Open searchers keyed by product name and type; null until the first load finishes and again
     * after cleanup, which makes the next search reload them.
     */
    private Map<DemoProductInfo, DemoIndexSearcher> fAllSearchers;
    /**
     * Searcher last built from fAllSearchers, covering all products or just the shown ones; search
     * hands it to the results so hit ids can be mapped back to XML files.
     */
    private Searcher fSearcher;
    /**
     * Forces getSearcher to rebuild fSearcher; prodFilterChanged sets it when the product filter
     * changes.
     */
    private boolean fRebuildSearcher = true;
    /**
     * Handshake flag between openSearchIndexes, which waits on it, and FinishRefreshThread, which
     * sets it.
     */
    private boolean fLoaded = false;
    
    public synchronized void cleanup() {
        if (fAllSearchers != null) {
            for (DemoIndexSearcher searcher : fAllSearchers.values()) {
                try {
                    // A failed close is ignored so the remaining searchers are still closed.
                    searcher.close();
                } catch (IOException e) {
                    // There is nothing to do at this point if an exception is thrown.
                }
            }
            fAllSearchers = null;
        }
    }    

    public SearchResults search(SearchCriteria criteria) throws SearchException {
        LuceneDemoSearchVisitor visitor = new LuceneDemoSearchVisitor();
        try {
            visitor.visit(criteria.getExpression());
            MWHitCollector c = new MWHitCollector();
            // Null here means either no index was opened or every product is filtered out.
            Searcher searcher = getSearcher();
            if (searcher != null) {
                searcher.search(visitor.getBaseQuery(), c);
                return new LuceneDemoSearchResults(c, fSearcher);
            } 
            // If searcher is null, which occurs when all products are filtered out, 
            // then return an empty search result.
            return new EmptySearchResults();
        } catch (IOException e) {
            throw new SearchUnavailableException(1);
        }
    }
    
    protected void prodFilterChanged() {
        // Only marks the searcher stale; the rebuild happens on the next search.
        fRebuildSearcher = true;
    }
    
    // Retrieve a Searcher used only to search on displayed products.
    private Searcher getProductFilterSearcher() throws SearchException {
        List<DemoIndexSearcher> list = new ArrayList<DemoIndexSearcher>();
        // The full product name is built from name and type and checked against the product
        // filter; products that are not shown are left out.
        for (DemoProductInfo productInfo : fAllSearchers.keySet()) {
            String product = DemoInfoUtils.getDemoProductFullName(productInfo.iProductName, productInfo.iProductType);
            if (DemoInfoUtils.shouldShowDemoProduct(product)) {
                DemoIndexSearcher searcher = fAllSearchers.get(productInfo);
                if (searcher != null) 
                    list.add(searcher);
            }
        }
        
        // Example: three opened products with one shown give a one-element list, so that product's
        // own DemoIndexSearcher is returned rather than a multi searcher.
        return getSearcherForProducts(list);
    }
    
    // Retrieve and Searcher to search on
    private Searcher getSearcher() throws SearchException {
        // Loads the indexes lazily, on first use and after cleanup; this call blocks until the
        // MATLAB lookup completes.
        if (fAllSearchers == null)
            openSearchIndexes();
        if (fSearcher == null || fRebuildSearcher) {
            // Product filter is disabled, construct normal Searcher
            if (!HelpPrefs.isDocCenterProductFilterEnabled()) {
                try {
                    // When no indexes were found the result is null, which search turns into an
                    // empty result.
                    if (fAllSearchers == null || fAllSearchers.size() == 0)
                        return null;
                    else
                        fSearcher = new DemoMultiSearcher(fAllSearchers.values().toArray(new DemoIndexSearcher[0]));
                } catch (IOException e) {
                    throw new SearchUnavailableException(1);
                }
            } else {
                // Product filter is enabled, construct appropriate Searcher
                fSearcher = getProductFilterSearcher();
            }
        }
        
        return fSearcher;
    }
    
    /**
     * Blocks the caller until FinishRefreshThread sets fLoaded and notifies this object. An
     * interrupt also ends the wait, leaving fAllSearchers as it stands, possibly still null.
     * fLoaded is reset before each call to MATLAB, so every call waits for its own load.
     */
    private synchronized void openSearchIndexes() {
        // A fresh observer for each load; its completed callback starts FinishRefreshThread with
        // the array MATLAB returns.
        DemosCompletionObserver observer = new DemosCompletionObserver();
        
        Object args[] = {"-all", "demos.xml"};
        Matlab matlab = new Matlab();
        fLoaded = false;
        matlab.feval("which", args, 1, observer); // "which", "-all", "demos.xml"
        
        while (!fLoaded) {
            try {
                // wait releases this object's monitor, which FinishRefreshThread needs in order to
                // call notifyAll; the loop rechecks fLoaded after each wake-up.
                wait();
            } catch (InterruptedException e) {
                fLoaded = true;
            }
        }
    }
    
    private Searcher getSearcherForProducts(Collection<DemoIndexSearcher> searchers) 
        throws SearchException {
        try {
            // More than one searcher is wrapped in a DemoMultiSearcher, exactly one is returned as
            // is, and an empty collection yields null.
            if (searchers.size() > 1) {
                DemoIndexSearcher[] array = searchers.toArray(new DemoIndexSearcher[0]);
                return new DemoMultiSearcher(array);
            }
            
            else if (searchers.size() == 1)
                return searchers.iterator().next();
        } catch (IOException e) {
            throw new SearchUnavailableException(1);
        }
        
        return null;
    }
    
    private class DemosCompletionObserver implements CompletionObserver {
        private boolean iStopRefresh = false;
        
        /**
         * Starts the finishing thread only while iStopRefresh is false, passing the MATLAB result
         * cast to an Object array.
         */
        public synchronized void completed(int status, Object demoFiles) {
            if (!iStopRefresh) {
                new FinishRefreshThread((Object[]) demoFiles).start();
            }
        }
    }
    
    private class FinishRefreshThread extends Thread {
        private Object[] iDemoFiles;
        
        private FinishRefreshThread(Object[] demofiles) {
            this.iDemoFiles = demofiles;
        }
        
        public void run() { // Opens a searcher for each demo index found next to a demos.xml file
            HashMap<DemoProductInfo, DemoIndexSearcher> map = new HashMap<DemoProductInfo, DemoIndexSearcher>();
            
            if (iDemoFiles != null) {            
                for (Object dmoFile : iDemoFiles) {
                    // Each entry is taken as a path string and mapped to its localized file name
                    // before it is checked for existence.
                    String dmoString = FileUtils.getLocalizedFilename((String) dmoFile);
                    File demoFile = new File(dmoString);
                    // A path that does not exist ends the scan, so entries after it are not
                    // examined.
                    if (!demoFile.exists())
                        break;
                    
                    // The index is expected in a demosearch directory next to the demos.xml file;
                    // without it the entry is skipped.
                    File index = new File(demoFile.getParentFile(), "demosearch");
                    
                    if (index.exists()) {
                        try {
                            FSDirectory dir = FSDirectory.getDirectory(index, false);
                            
                            // Any leftover index lock is cleared before the searcher opens the
                            // directory.
                            if (IndexReader.isLocked(dir)) {
                                IndexReader.unlock(dir);
                            }
                            
                            DemoIndexSearcher newSearcher = new DemoIndexSearcher(dir, dmoString);
                            // Keyed by product name and type, so a second index for the same pair
                            // replaces the first in the map.
                            map.put(new DemoProductInfo(newSearcher.getProductName(), newSearcher.getProductType()), newSearcher);
                            
                        } catch (IOException e) {
                            // An index that fails to open is reported and skipped; the others are
                            // still loaded.
                            e.printStackTrace();
                        }
                    }
                } 
            }
            
            try {
                // The map is published even when empty, so later searches get a null searcher
                // instead of reloading.
                fAllSearchers = map;
                fLoaded = true;
                
                // notifyAll must be called while holding the engine's monitor, the same one
                // openSearchIndexes waits on; fLoaded is set first so the woken thread sees the
                // load as done.
                synchronized (LuceneDemoSearchEngine.this) {
                    LuceneDemoSearchEngine.this.notifyAll();
                }
            } catch (Exception e) {
                assert(false);
            }
        }
    }
    
    /**
     * Map key pairing a product name with an optional product type.
     */
    private class DemoProductInfo {
        private String iProductName;
        private String iProductType;
        
        private DemoProductInfo(String name, String type) {
            this.iProductName = name;
            this.iProductType = type;
        }
        
        /**
         * Names must match; types match when both are null or both are equal strings, so a typed
         * and an untyped entry with the same name are different keys.
         */
        public boolean equals(Object obj) {
            DemoProductInfo that = (DemoProductInfo) obj;
            if (!that.iProductName.equals(this.iProductName))
                return false;
            
            if (this.iProductType != null && that.iProductType != null) {
                return that.iProductType.equals(this.iProductType);
            }
            
            else if (this.iProductType == null && that.iProductType == null) {
                return true;
            }
            
            else {
                return false;
            }
        }
        
        /**
         * Adds the type's hash only when a type is present, so objects that are equal under equals
         * get the same hash.
         */
        public int hashCode() {
            if (iProductType != null) {
                return iProductName.hashCode() + iProductType.hashCode();
            } else {
                return iProductName.hashCode();
            }
        }
    }
}
