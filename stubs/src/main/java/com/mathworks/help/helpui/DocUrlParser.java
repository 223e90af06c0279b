// Stand-in for the platform's com.mathworks.help.helpui class DocUrlParser, written from its callers.
package com.mathworks.help.helpui;

public class DocUrlParser {
    /** The resolvers the parser asks, in order. */
    private final java.util.List<com.mathworks.help.helpui.DocUrlResolver> fResolvers = new java.util.ArrayList<com.mathworks.help.helpui.DocUrlResolver>();
    public DocUrlParser() {}
    public DocUrlParser(java.util.List<com.mathworks.help.helpui.DocUrlResolver> resolvers) { if (resolvers != null) fResolvers.addAll(resolvers); }
    /**
     * The page of the first resolver that knows the location; else, for a file: location of a file
     * on this machine, that file as a page of no documentation set (the help panels load such
     * pages, e.g. a help text written to a file), as is a file that the connector serves under a route
     * (the documentation's pages); else null.
     */
    public com.mathworks.help.helpui.DocPage resolve(com.mathworks.html.Url url) {
        if (url == null) return null;
        for (com.mathworks.help.helpui.DocUrlResolver resolver : fResolvers) {
            com.mathworks.help.helpui.DocPage page = resolver == null ? null : resolver.resolve(url);
            if (page != null) return page;
        }
        if (url instanceof com.mathworks.html.FileUrl) {
            java.io.File file = ((com.mathworks.html.FileUrl) url).getFile();
            if (file.isFile()) return com.mathworks.help.helpui.DocPage.ofFile(file);
        }
        java.io.File served = com.mathworks.matlabserver.connector.api.Connector.servedFile(url.toString());
        if (served != null) return com.mathworks.help.helpui.DocPage.ofFile(served);
        return null;
    }
    public com.mathworks.help.helpui.DocPage resolve(com.mathworks.html.FileUrl url) { return resolve((com.mathworks.html.Url) url); }
    public boolean isAlternateDocRoot(java.io.File docRoot) { return false; }
    public com.mathworks.help.helpui.DocPage resolveUnderDocRoot(java.lang.Object url) { return null; }
}
