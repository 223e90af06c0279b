// Stand-in for the platform's com.mathworks.help.helpui class ProductNoResultsJsonEntity, written from its callers.
package com.mathworks.help.helpui;

public class ProductNoResultsJsonEntity {
    public ProductNoResultsJsonEntity() {}
    public ProductNoResultsJsonEntity(com.mathworks.help.helpui.search.ProductSearchMessages a0, com.mathworks.helpsearch.DocumentationQuery a1, com.mathworks.search.SearchSpellCheck a2, java.util.Map<java.lang.String,com.mathworks.help.helpui.ProductSearchSourceType> a3) {}
}
