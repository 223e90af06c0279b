// Stand-in for the platform's com.mathworks.help.helpui class HelpBrowserSearchHelper, written from its callers.
package com.mathworks.help.helpui;

public class HelpBrowserSearchHelper {
    public HelpBrowserSearchHelper() {}
    public HelpBrowserSearchHelper(java.lang.String docRoot, java.lang.Object a1, java.util.Collection<java.lang.String> selectedBaseCodes) {}
    public java.lang.String getDocRoot() { return null; }
    public java.util.Collection<java.lang.String> getSelectedBaseCodes() { return new java.util.ArrayList<>(); }
}
