// Stand-in for the platform's com.mathworks.help.helpui class FileDocRoot, written from its callers.
package com.mathworks.help.helpui;

public class FileDocRoot extends com.mathworks.help.helpui.DocRoot {
    public FileDocRoot() {}
    /** The folder of the documentation, as a file URL (null when not given). */
    private com.mathworks.html.FileUrl fRoot;
    public FileDocRoot(com.mathworks.html.FileUrl rootUrl, java.util.Locale locale) { fRoot = rootUrl; }
    /** The page at the path under the root folder, or null without a root. */
    @Override
    public com.mathworks.html.FileUrl buildGlobalPageUrl(java.lang.String path) {
        return fRoot == null || path == null ? null : new com.mathworks.html.FileUrl(new java.io.File(fRoot.getFile(), path));
    }
    /** Whether the location is a file under the root folder. */
    @Override
    public boolean isUnderDocRoot(com.mathworks.html.Url url) {
        return fRoot != null && url instanceof com.mathworks.html.FileUrl
                && ((com.mathworks.html.FileUrl) url).getFile().getAbsolutePath().startsWith(fRoot.getFile().getAbsolutePath());
    }
    /** A help location's folder, as a file URL. */
    @Override
    public com.mathworks.html.FileUrl buildHelpLocationUrl(com.mathworks.helpsearch.HelpLocation helpLocation) {
        return helpLocation == null || helpLocation.getDirectory() == null ? null : new com.mathworks.html.FileUrl(helpLocation.getDirectory());
    }
    /** The folder of a documentation set item's help location, as a file URL. */
    @Override
    public com.mathworks.html.FileUrl buildHelpLocationUrl(com.mathworks.helpsearch.product.DocSetItem docSetItem) {
        return docSetItem == null ? null : buildHelpLocationUrl(docSetItem.getHelpLocation());
    }
}
