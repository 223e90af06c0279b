// Stand-in for the platform's com.mathworks.help.helpui class DocUrlParser, written from its callers.
package com.mathworks.help.helpui;

public class DocUrlParser {
    /** The resolvers the parser asks, in order. */
    private final java.util.List<com.mathworks.help.helpui.DocUrlResolver> fResolvers = new java.util.ArrayList<com.mathworks.help.helpui.DocUrlResolver>();
    public DocUrlParser() {}
    public DocUrlParser(java.util.List<com.mathworks.help.helpui.DocUrlResolver> a0) { if (a0 != null) fResolvers.addAll(a0); }
    /**
     * The page of the first resolver that knows the location; else, for a file: location of a file
     * on this machine, that file as a page of no documentation set (the help panels load such
     * pages, e.g. a help text written to a file), as is a file that the connector serves under a route
     * (the documentation's pages); else null.
     */
    public com.mathworks.help.helpui.DocPage resolve(com.mathworks.html.Url a0) {
        if (a0 == null) return null;
        for (com.mathworks.help.helpui.DocUrlResolver resolver : fResolvers) {
            com.mathworks.help.helpui.DocPage page = resolver == null ? null : resolver.resolve(a0);
            if (page != null) return page;
        }
        if (a0 instanceof com.mathworks.html.FileUrl) {
            java.io.File file = ((com.mathworks.html.FileUrl) a0).getFile();
            if (file.isFile()) return com.mathworks.help.helpui.DocPage.ofFile(file);
        }
        java.io.File served = com.mathworks.matlabserver.connector.api.Connector.servedFile(a0.toString());
        if (served != null) return com.mathworks.help.helpui.DocPage.ofFile(served);
        return null;
    }
    public com.mathworks.help.helpui.DocPage resolve(com.mathworks.html.FileUrl a0) { return resolve((com.mathworks.html.Url) a0); }
    public boolean isAlternateDocRoot(java.io.File a0) { return false; }
    public com.mathworks.help.helpui.DocPage resolveUnderDocRoot(java.lang.Object a0) { return null; }
}
