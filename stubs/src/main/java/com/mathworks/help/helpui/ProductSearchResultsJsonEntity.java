// Stand-in for the platform's com.mathworks.help.helpui class ProductSearchResultsJsonEntity, written from its callers.
package com.mathworks.help.helpui;

public class ProductSearchResultsJsonEntity {
    public ProductSearchResultsJsonEntity() {}
    private com.mathworks.help.helpui.ResultsListEntity fResultsList;
    public ProductSearchResultsJsonEntity(com.mathworks.helpsearch.json.search.SearchJsonRequest searchRequest, com.mathworks.help.helpui.search.ProductSearchMessages messages, java.util.Map<java.lang.String,com.mathworks.help.helpui.ProductSearchSourceType> searchSourceMap) { fResultsList = new com.mathworks.help.helpui.ResultsListEntity(searchRequest.getSearchResults()); }
    public com.mathworks.help.helpui.ResultsListEntity getResultsListEntity() { return fResultsList; }
}
