// Stand-in for the platform's com.mathworks.help.helpui class DocSetItemProperties, written from its callers.
package com.mathworks.help.helpui;

public class DocSetItemProperties {
    public DocSetItemProperties() {}
    public DocSetItemProperties(java.io.File propertiesFile) {}
    public java.lang.String getBaseProductShortName() { return null; }
    public java.lang.String getDisplayName() { return null; }
    public java.lang.String getShortName() { return null; }
    public java.lang.String getLegalName() { return null; }
    public java.lang.String getPathFromDocRoot() { return null; }
    public void setProperty(com.mathworks.help.helpui.DocSetItemProperties.Property property, java.lang.String value) {}
    public enum Property {
        LEGAL_NAME;
    }
}
