// Stand-in for the platform's com.mathworks.helpsearch.product class ProductFilter, written from its callers.
package com.mathworks.helpsearch.product;

public class ProductFilter {
    public java.util.Set<com.mathworks.helpsearch.product.DocProduct> getSelectedProducts() { return new java.util.HashSet<>(); }
    public ProductFilter() {}
    public ProductFilter(com.mathworks.helpsearch.product.DocumentationSet docSet, java.util.Collection<com.mathworks.helpsearch.product.DocProduct> products) {}
    public java.lang.Object getSearchExpressionFilter(java.lang.Object searchField) { return null; }
    public java.lang.Object getDocProductsForBaseCodes(java.util.Set<java.lang.String> baseCodes) { return null; }
}
