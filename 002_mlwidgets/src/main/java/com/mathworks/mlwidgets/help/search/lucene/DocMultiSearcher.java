/*
 * Merges several documentation searchers. getProductForDoc uses Lucene's sub-searcher lookup to
 * find which index holds a merged document number and returns that index's product.
 */
package com.mathworks.mlwidgets.help.search.lucene;

import java.io.IOException;

import org.apache.lucene.search.MultiSearcher;

class DocMultiSearcher extends MultiSearcher {

    DocMultiSearcher(DocIndexSearcher[] searchers) throws IOException {
        super(searchers);
    }

    String getProductForDoc(int doc) {
        int subSearcher= subSearcher(doc);
        DocIndexSearcher s=
            (DocIndexSearcher)(getSearchables()[subSearcher]);
        return s.getProduct();
    }
}
