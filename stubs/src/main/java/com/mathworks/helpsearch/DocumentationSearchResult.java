// Stand-in for the platform's com.mathworks.helpsearch class DocumentationSearchResult, written from its callers.
package com.mathworks.helpsearch;

public class DocumentationSearchResult {
    public com.mathworks.helpsearch.product.DocSetItem getDocSetItem() { return null; }
    /** The product whose documentation holds the page, when the page belongs to a product. */
    public com.mathworks.helpsearch.product.DocProduct getProduct() {
        com.mathworks.helpsearch.product.DocSetItem item = getDocSetItem();
        return item instanceof com.mathworks.helpsearch.product.DocProduct ? (com.mathworks.helpsearch.product.DocProduct) item : null;
    }
    public java.lang.String getPath() { return null; }
    public java.lang.String getTitle() { return null; }
    public java.lang.String getSummary() { return null; }
    public java.lang.String getDescription() { return null; }
    public java.util.List<com.mathworks.search.SearchHighlight> getHighlights() { return new java.util.ArrayList<>(); }
    public java.util.List<com.mathworks.helpsearch.ResultCategory> getBreadCrumbs() { return new java.util.ArrayList<>(); }
}
