// Stand-in for the platform's com.mathworks.help.helpui class ProductNoResultsJsonEntity, written from its callers.
package com.mathworks.help.helpui;

public class ProductNoResultsJsonEntity {
    public ProductNoResultsJsonEntity() {}
    public ProductNoResultsJsonEntity(com.mathworks.help.helpui.search.ProductSearchMessages messages, com.mathworks.helpsearch.DocumentationQuery query, com.mathworks.search.SearchSpellCheck spellCheck, java.util.Map<java.lang.String,com.mathworks.help.helpui.ProductSearchSourceType> searchSourceMap) {}
}
