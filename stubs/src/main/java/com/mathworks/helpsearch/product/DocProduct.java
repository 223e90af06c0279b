// Stand-in for the platform's com.mathworks.helpsearch.product class DocProduct, written from its callers.
package com.mathworks.helpsearch.product;

public class DocProduct implements com.mathworks.helpsearch.product.DocSetItem {
    private String fShortName;
    private String fDisplayName;
    private com.mathworks.helpsearch.HelpLocation fHelpLocation;
    public DocProduct() {}
    /** A product known by the short name shortName, titled displayName, whose documentation lies at helpLocation. */
    public DocProduct(String shortName, String displayName, com.mathworks.helpsearch.HelpLocation helpLocation) { fShortName = shortName; fDisplayName = displayName; fHelpLocation = helpLocation; }
    public java.util.Collection<com.mathworks.helpsearch.product.DocAddOn> getDocAddOns() { return new java.util.ArrayList<>(); }
    public com.mathworks.helpsearch.HelpLocation getHelpLocation() { return fHelpLocation; }
    public java.lang.String getShortName() { return fShortName; }
    public java.lang.String getDisplayName() { return fDisplayName; }
}
