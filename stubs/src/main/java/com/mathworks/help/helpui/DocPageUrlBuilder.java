// Stand-in for the platform's com.mathworks.help.helpui class DocPageUrlBuilder, written from its callers.
package com.mathworks.help.helpui;

public class DocPageUrlBuilder {
    /** The file: location of the page: its own file, or the page as the file doc root builds it; null for no page. */
    public static com.mathworks.html.Url buildFileUrl(com.mathworks.help.helpui.DocRoot<com.mathworks.html.FileUrl> docRoot, com.mathworks.help.helpui.DocPage docPage) {
        if (docPage == null) return null;
        if (docPage.getFile() != null) return new com.mathworks.html.FileUrl(docPage.getFile());
        return docRoot == null ? null : docRoot.buildDocPageUrl(docPage);
    }
}
