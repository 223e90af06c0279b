/*
 * Adapts one Lucene document to DocSearchResult, reading each property from a stored field. The
 * product is not stored in the document, so the package's results class sets it after
 * construction.
 */
package com.mathworks.mlwidgets.help.search.lucene;

import com.mathworks.mlwidgets.help.search.DocSearchResult;

import org.apache.lucene.document.Document;

public class LuceneDocSearchResult extends DocSearchResult implements LuceneDocSearchConstants {

    private Document fDocument;
    private String fProduct;

    LuceneDocSearchResult(Document document) {
        fDocument = document;
    }

    @Override
    public String getTitle() {
        return fDocument.get("title");
    }

    @Override
    public String getSection() {
        return fDocument.get("section");
    }

    @Override
    public boolean isReferencePage() {
        // Only a stored value of exactly "1" marks a reference page; a missing field counts as not
        // one.
        String refPage = fDocument.get("reference");
        return (refPage != null && refPage.equals("1"));
    }

    @Override
    public String getRefPageSummary() {
        return fDocument.get("ref_summary");
    }

    @Override
    public String getRefPageFunction() {
        return fDocument.get("ref_function");
    }

    @Override
    public String getRelativePath() {
        // For example path "a/b.html" with anchor "x" gives "a/b.html#x"; with no anchor the path
        // is returned as stored.
        String relPath = fDocument.get("relative_path");
        String anchor = fDocument.get("anchor");
        if (anchor != null) {
            relPath += '#' + anchor;
        }
        return relPath;
    }

    @Override
    public String getFilename() {
        return fDocument.get("filename");
    }


    @Override
    public String getProduct() {
        return fProduct;
    }

    void setProduct(String product) {
        fProduct = product;   
    }
}
