// Stand-in for the platform's com.mathworks.helpsearch.product class ToolboxHelpLocation, written from its callers.
package com.mathworks.helpsearch.product;

public class ToolboxHelpLocation {
    public com.mathworks.helpsearch.HelpLocation getHelpLocation() { return null; }
    public java.lang.String getLandingPage() { return null; }
    public com.mathworks.helpsearch.product.ToolboxContentType getToolboxContentType() { return null; }
}
