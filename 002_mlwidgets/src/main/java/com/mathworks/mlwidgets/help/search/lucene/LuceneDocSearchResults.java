/*
 * Turns collected hits into LuceneDocSearchResult objects, tagging each with the product whose
 * index produced it and with that product's URL prefix.
 */
package com.mathworks.mlwidgets.help.search.lucene;

import com.mathworks.mlwidgets.help.HelpInfo;
import com.mathworks.mlwidgets.help.search.SearchResult;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.Searcher;

class LuceneDocSearchResults extends LuceneSearchResults {

    LuceneDocSearchResults(MWHitCollector collector, Searcher searcher) {
        super(collector, searcher);
    }

    @Override
    protected SearchResult createResult(int index, Document document) {
        LuceneDocSearchResult result = new LuceneDocSearchResult(document);
        result.setProduct(getProductForDoc(index));
        result.setUrlPrefix(HelpInfo.getPrefixForProductName(result.getProduct()));
        return result;
    }


    /**
     * A single per-product searcher reports its own product for every hit, a combined searcher
     * maps the hit index to its sub-index's product, and any other searcher gives null.
     */
    private String getProductForDoc(int index) {
        Searcher searcher = getSearcher();
        if (searcher instanceof DocIndexSearcher) {
            return ((DocIndexSearcher)searcher).getProduct();
        } else if (searcher instanceof DocMultiSearcher) {
            return ((DocMultiSearcher)searcher).getProductForDoc(index);
        } else {
            return null;
        }
    }
}
