// Stand-in for the platform's com.mathworks.helpsearch.product class DocAddOn, written from its callers.
package com.mathworks.helpsearch.product;

public interface DocAddOn extends com.mathworks.helpsearch.product.DocSetItem {
    default java.lang.String getDisplayName() { return null; }
}
