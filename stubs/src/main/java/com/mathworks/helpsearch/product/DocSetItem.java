// Stand-in for the platform's com.mathworks.helpsearch.product class DocSetItem, written from its callers.
package com.mathworks.helpsearch.product;

public interface DocSetItem {
    default java.lang.String getLandingPage() { return null; }
    default java.lang.String getShortName() { return null; }
    default com.mathworks.helpsearch.product.DocSetItemType getDocSetItemType() { return null; }
    default java.lang.String getDisplayName() { return null; }
    default com.mathworks.helpsearch.HelpLocation getHelpLocation() { return null; }
}
