// Stand-in for the platform's com.mathworks.helpsearch.categories class CategoryListParameters, written from its callers.
package com.mathworks.helpsearch.categories;

public class CategoryListParameters {
    public CategoryListParameters() {}
    public CategoryListParameters(java.lang.String product, java.lang.String category, java.util.Map<java.lang.String,java.lang.String> dataMap) {}
}
