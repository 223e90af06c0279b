// Stand-in for the platform's com.mathworks.help.helpui class DocPageUrlBuilder, written from its callers.
package com.mathworks.help.helpui;

public class DocPageUrlBuilder {
    /** The file: location of the page: its own file, or the page as the file doc root builds it; null for no page. */
    public static com.mathworks.html.Url buildFileUrl(com.mathworks.help.helpui.DocRoot<com.mathworks.html.FileUrl> a0, com.mathworks.help.helpui.DocPage a1) {
        if (a1 == null) return null;
        if (a1.getFile() != null) return new com.mathworks.html.FileUrl(a1.getFile());
        return a0 == null ? null : a0.buildDocPageUrl(a1);
    }
}
