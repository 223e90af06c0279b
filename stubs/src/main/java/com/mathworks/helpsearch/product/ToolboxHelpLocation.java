// Stand-in for the platform's com.mathworks.helpsearch.product class ToolboxHelpLocation, written from its callers.
package com.mathworks.helpsearch.product;

/** Where one kind of a toolbox's content (doc or examples) lies, and its landing page. */
public class ToolboxHelpLocation {
    private com.mathworks.helpsearch.HelpLocation fHelpLocation;
    private String fLandingPage;
    private com.mathworks.helpsearch.product.ToolboxContentType fType;
    public ToolboxHelpLocation() {}
    public ToolboxHelpLocation(com.mathworks.helpsearch.HelpLocation helpLocation, String landingPage, com.mathworks.helpsearch.product.ToolboxContentType type) {
        fHelpLocation = helpLocation;
        fLandingPage = landingPage;
        fType = type;
    }
    public com.mathworks.helpsearch.HelpLocation getHelpLocation() { return fHelpLocation; }
    public java.lang.String getLandingPage() { return fLandingPage; }
    public com.mathworks.helpsearch.product.ToolboxContentType getToolboxContentType() { return fType; }
}
