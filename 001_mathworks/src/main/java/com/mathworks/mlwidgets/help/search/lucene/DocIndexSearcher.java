/*
 * Searcher over one product's documentation index that opens a reader on the given directory. It
 * keeps the product name and a URL prefix derived from the index path, so callers that find a
 * hit's sub-index through DocMultiSearcher can read both.
 */
package com.mathworks.mlwidgets.help.search.lucene;

import com.mathworks.mlwidgets.help.HelpUtils;

import java.io.IOException;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.store.Directory;

public class DocIndexSearcher extends IndexSearcher implements MWSearcher {

    private final String fProduct;
    private final String fPrefix;

    DocIndexSearcher(Directory directory, String product, String pathStr) throws IOException {
        super(DirectoryReader.open(directory));
        fProduct = product;
        fPrefix = HelpUtils.convertPathToUrlPrefix(pathStr);
    }

    String getProduct() {
        return fProduct;
    }

    String getUrlPrefix() {
        return fPrefix;
    }

    @Override
    public IndexSearcher getSearcher() {
        return this;
    }

}
