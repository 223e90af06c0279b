/*
 * Builds documentation results from collected hits and tags each one with the product and URL
 * prefix of the index that holds it. When the search ran on a single index, that index supplies
 * both; on a combined searcher, the document ID selects the index.
 */
package com.mathworks.mlwidgets.help.search.lucene;

import com.mathworks.mlwidgets.help.search.DocSearchResult;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.Searcher;

class LuceneDocSearchResults extends LuceneSearchResults<DocSearchResult> {

    LuceneDocSearchResults(MWHitCollector collector, Searcher searcher) {
        super(collector, searcher);
    }

    protected LuceneDocSearchResult createResult(int docID, Document document, float score) {
        LuceneDocSearchResult result = new LuceneDocSearchResult(document);
        DocIndexSearcher indexSearcher = getIndexSearcherForDoc(docID);
        result.setProduct(indexSearcher.getProduct());
        result.setUrlPrefix(indexSearcher.getUrlPrefix());
        result.setScore(score);
        return result;
    }

    /**
     * Returns null for any searcher that is neither a single index nor a combined searcher.
     */
    private DocIndexSearcher getIndexSearcherForDoc(int docID) {
        DocIndexSearcher indexSearcher = null;
        final Searcher searcher = getSearcher();
        if (searcher instanceof DocIndexSearcher) {
            indexSearcher = (DocIndexSearcher) searcher;
        }
        else if (searcher instanceof DocMultiSearcher) {
            indexSearcher = ((DocMultiSearcher) searcher).getIndexSearchForDoc(docID);
        }
        return indexSearcher;
    }
}
