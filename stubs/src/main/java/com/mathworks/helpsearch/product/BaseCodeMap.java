// Stand-in for the platform's com.mathworks.helpsearch.product class BaseCodeMap, written from its callers.
package com.mathworks.helpsearch.product;

public class BaseCodeMap extends com.mathworks.helpsearch.product.ProductBaseCodeMap {
    public java.util.Collection<com.mathworks.helpsearch.product.DocProduct> getDocProductsForBaseCodes(java.util.Set<java.lang.String> baseCodes) { return new java.util.ArrayList<>(); }
    public com.mathworks.helpsearch.product.SimpleMappings getSimpleMappings() { return null; }
}
