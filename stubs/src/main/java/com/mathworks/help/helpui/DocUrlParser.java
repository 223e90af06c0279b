// Stand-in for the platform's com.mathworks.help.helpui class DocUrlParser, written from its callers.
package com.mathworks.help.helpui;

public class DocUrlParser {
    public DocUrlParser() {}
    public DocUrlParser(java.util.List<com.mathworks.help.helpui.DocUrlResolver> a0) {}
    public com.mathworks.help.helpui.DocPage resolve(com.mathworks.html.Url a0) { return null; }
    public com.mathworks.help.helpui.DocPage resolve(com.mathworks.html.FileUrl a0) { return null; }
    public boolean isAlternateDocRoot(java.io.File a0) { return false; }
    public com.mathworks.help.helpui.DocPage resolveUnderDocRoot(java.lang.Object a0) { return null; }
}
