// Stand-in for the platform's com.mathworks.helpsearch.product class DocumentationSet, written from its callers.
package com.mathworks.helpsearch.product;

public interface DocumentationSet {
    /** The base codes of the set's products (none for a set with no products). */
    default com.mathworks.helpsearch.product.ProductBaseCodeMap getBaseCodeMap() { return new com.mathworks.helpsearch.product.ProductBaseCodeMap(); }
    default com.mathworks.helpsearch.product.DocCustomToolbox getCustomToolboxByUniqueId(java.lang.String uniqueId) { return null; }
    default com.mathworks.helpsearch.product.DocCustomToolbox getCustomToolboxByUniqueId(java.lang.Object uniqueId) { return null; }
    default java.util.List<com.mathworks.helpsearch.product.DocCustomToolbox> getAllCustomToolboxes() { return new java.util.ArrayList<>(); }
    default java.util.List<com.mathworks.helpsearch.product.DocProduct> getAllProducts() { return new java.util.ArrayList<>(); }
    default com.mathworks.helpsearch.product.DocSetItem getDocSetItemByShortName(java.lang.String shortName) { return null; }
    default com.mathworks.helpsearch.ContentFormat getFormat() { return null; }
    default com.mathworks.helpsearch.DocLanguage getLanguage() { return null; }
    default com.mathworks.helpsearch.product.DocProduct getProductByShortName(java.lang.String shortName) { return null; }
    /** A product is indexed under its short name. */
    default com.mathworks.helpsearch.product.DocProduct getProductByIndexString(java.lang.String indexString) { return getProductByShortName(indexString); }
    default java.util.Collection<com.mathworks.help.helpui.DocUrlNavigationRule> getDocUrlNavigationRules() { return new java.util.ArrayList<>(); }
}
