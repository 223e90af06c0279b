// Stand-in for the platform's com.mathworks.helpsearch.product class ProductNameComparator, written from its callers.
package com.mathworks.helpsearch.product;

public class ProductNameComparator implements java.util.Comparator<com.mathworks.helpsearch.product.DocSetItem> {
    public int compare(com.mathworks.helpsearch.product.DocSetItem first, com.mathworks.helpsearch.product.DocSetItem second) { return first.getDisplayName().compareToIgnoreCase(second.getDisplayName()); }
}
