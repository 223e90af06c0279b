// Stand-in for the platform's com.mathworks.helpsearch.product class DocCustomToolbox, written from its callers.
package com.mathworks.helpsearch.product;

public interface DocCustomToolbox extends com.mathworks.helpsearch.product.DocSetItem {
    default com.mathworks.helpsearch.product.ToolboxHelpLocation getToolboxHelpLocation(com.mathworks.helpsearch.product.ToolboxContentType type) { return null; }
    default java.util.Collection<com.mathworks.helpsearch.product.ToolboxHelpLocation> getToolboxHelpLocations() { return new java.util.ArrayList<>(); }
    default java.lang.String getDisplayName() { return null; }
    default java.lang.String getShortName() { return null; }
    default com.mathworks.helpsearch.HelpLocation getHelpLocation() { return null; }
    /** The id that the documentation set knows the toolbox by. */
    default java.lang.String getUniqueId() { return null; }
}
