// Stand-in for the platform's com.mathworks.help.helpui class DocPage, written from its callers.
package com.mathworks.help.helpui;

public class DocPage {
    public com.mathworks.html.RelativeUrl getRelativeUrlFromDocRoot() { return null; }
    public com.mathworks.html.RelativeUrl getRelativeUrl() { return null; }
    public com.mathworks.helpsearch.product.DocSetItem getDocSetItem() { return null; }
    /** A page outside any documentation set: a file on this machine (see DocUrlParser.resolve). */
    private java.io.File fFile;
    static DocPage ofFile(java.io.File file) {
        DocPage page = new DocPage();
        page.fFile = file;
        return page;
    }
    java.io.File getFile() { return fFile; }
    public DocPage() {}
    public DocPage(java.lang.Object docSetItem, java.lang.String relativePath) {}
    public DocPage(com.mathworks.helpsearch.product.DocSetItem docSetItem, java.lang.String relativePath) {}
    public DocPage(com.mathworks.helpsearch.product.DocSetItem docSetItem, java.lang.Object relativeUrl, com.mathworks.helpsearch.HelpLocation helpLocation) {}
    public DocPage(com.mathworks.helpsearch.product.DocCustomToolbox customToolbox, java.lang.Object relativeUrl, com.mathworks.helpsearch.HelpLocation helpLocation) {}
}
