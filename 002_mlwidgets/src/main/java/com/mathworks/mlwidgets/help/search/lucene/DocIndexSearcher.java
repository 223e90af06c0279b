/*
 * Plain index searcher tagged with the product its documentation index belongs to, so merged hits
 * can be attributed to that product.
 */
package com.mathworks.mlwidgets.help.search.lucene;

import java.io.IOException;

import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.store.Directory;

class DocIndexSearcher extends IndexSearcher {
    private String fProduct;

    DocIndexSearcher(Directory indexDirectory, String product)
    throws IOException {
        super(indexDirectory);
        fProduct= product;
    }

    String getProduct() {
        return fProduct;
    }
}
