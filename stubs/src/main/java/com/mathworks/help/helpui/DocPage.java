// Stand-in for the platform's com.mathworks.help.helpui class DocPage, written from its callers.
package com.mathworks.help.helpui;

public class DocPage {
    public com.mathworks.html.RelativeUrl getRelativeUrlFromDocRoot() { return null; }
    public com.mathworks.html.RelativeUrl getRelativeUrl() { return null; }
    public com.mathworks.helpsearch.product.DocSetItem getDocSetItem() { return null; }
    public DocPage() {}
    public DocPage(java.lang.Object a0, java.lang.String a1) {}
    public DocPage(com.mathworks.helpsearch.product.DocSetItem a0, java.lang.String a1) {}
    public DocPage(com.mathworks.helpsearch.product.DocSetItem a0, java.lang.Object a1, com.mathworks.helpsearch.HelpLocation a2) {}
    public DocPage(com.mathworks.helpsearch.product.DocCustomToolbox a0, java.lang.Object a1, com.mathworks.helpsearch.HelpLocation a2) {}
}
