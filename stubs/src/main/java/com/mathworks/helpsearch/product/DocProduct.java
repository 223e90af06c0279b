// Stand-in for the platform's com.mathworks.helpsearch.product class DocProduct, written from its callers.
package com.mathworks.helpsearch.product;

public class DocProduct implements com.mathworks.helpsearch.product.DocSetItem {
    private String fShortName;
    private String fDisplayName;
    private com.mathworks.helpsearch.HelpLocation fHelpLocation;
    public DocProduct() {}
    /** A product known by the short name a0, titled a1, whose documentation lies at a2. */
    public DocProduct(String a0, String a1, com.mathworks.helpsearch.HelpLocation a2) { fShortName = a0; fDisplayName = a1; fHelpLocation = a2; }
    public java.util.Collection<com.mathworks.helpsearch.product.DocAddOn> getDocAddOns() { return new java.util.ArrayList<>(); }
    public com.mathworks.helpsearch.HelpLocation getHelpLocation() { return fHelpLocation; }
    public java.lang.String getShortName() { return fShortName; }
    public java.lang.String getDisplayName() { return fDisplayName; }
}
