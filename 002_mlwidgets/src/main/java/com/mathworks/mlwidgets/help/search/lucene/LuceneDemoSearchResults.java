/*
 * Builds a LuceneDemoSearchResult for each hit passed to createResult and attaches the demos XML
 * file name of the index that produced that hit.
 */
package com.mathworks.mlwidgets.help.search.lucene;

import com.mathworks.mlwidgets.help.search.SearchResult;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.Searcher;

public class LuceneDemoSearchResults extends LuceneSearchResults {

    LuceneDemoSearchResults(MWHitCollector collector, Searcher searcher) {
        super(collector, searcher);
    }
    
    protected SearchResult createResult(int hitId, Document document) {
        LuceneDemoSearchResult searchDoc = new LuceneDemoSearchResult(document);
        searchDoc.setXmlFilename(getXmlFilenameForDemo(hitId));
        return searchDoc;
    }
    
    private String getXmlFilenameForDemo(int hitId) {
        // A single index searcher has one XML file for every hit, a multi searcher resolves the
        // file from the hit id, and any other searcher gives null.
        Searcher s = getSearcher();
        if (s instanceof DemoIndexSearcher)
            return ((DemoIndexSearcher) s).getXmlFilename();
        else if (s instanceof DemoMultiSearcher) {
            return ((DemoMultiSearcher) s).getXmlFilenameForDemo(hitId);
        } else {
            return null;
        }
    }
}
