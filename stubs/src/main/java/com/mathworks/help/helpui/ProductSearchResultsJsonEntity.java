// Stand-in for the platform's com.mathworks.help.helpui class ProductSearchResultsJsonEntity, written from its callers.
package com.mathworks.help.helpui;

public class ProductSearchResultsJsonEntity {
    public ProductSearchResultsJsonEntity() {}
    private com.mathworks.help.helpui.ResultsListEntity fResultsList;
    public ProductSearchResultsJsonEntity(com.mathworks.helpsearch.json.search.SearchJsonRequest a0, com.mathworks.help.helpui.search.ProductSearchMessages a1, java.util.Map<java.lang.String,com.mathworks.help.helpui.ProductSearchSourceType> a2) { fResultsList = new com.mathworks.help.helpui.ResultsListEntity(a0.getSearchResults()); }
    public com.mathworks.help.helpui.ResultsListEntity getResultsListEntity() { return fResultsList; }
}
