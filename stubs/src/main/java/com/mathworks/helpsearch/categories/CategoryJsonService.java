// Stand-in for the platform's com.mathworks.helpsearch.categories class CategoryJsonService, written from its callers.
package com.mathworks.helpsearch.categories;

public class CategoryJsonService<T> {
    public com.mathworks.helpsearch.json.JsonEntity getJson(com.mathworks.helpsearch.categories.CategoryListParameters parameters) { return null; }
    public void addProductFilter(java.lang.Object productFilter) {}
}
