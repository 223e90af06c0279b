// Stand-in for the platform's com.mathworks.helpsearch.product class DocProduct, written from its callers.
package com.mathworks.helpsearch.product;

public class DocProduct implements com.mathworks.helpsearch.product.DocSetItem {
    public java.util.Collection<com.mathworks.helpsearch.product.DocAddOn> getDocAddOns() { return new java.util.ArrayList<>(); }
    public com.mathworks.helpsearch.HelpLocation getHelpLocation() { return null; }
    public java.lang.String getShortName() { return null; }
    public java.lang.String getDisplayName() { return null; }
}
