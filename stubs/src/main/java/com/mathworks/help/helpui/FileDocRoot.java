// Stand-in for the platform's com.mathworks.help.helpui class FileDocRoot, written from its callers.
package com.mathworks.help.helpui;

public class FileDocRoot extends com.mathworks.help.helpui.DocRoot {
    public FileDocRoot() {}
    /** The folder of the documentation, as a file URL (null when not given). */
    private com.mathworks.html.FileUrl fRoot;
    public FileDocRoot(com.mathworks.html.FileUrl a0, java.util.Locale a1) { fRoot = a0; }
    /** The page at the path under the root folder, or null without a root. */
    @Override
    public com.mathworks.html.FileUrl buildGlobalPageUrl(java.lang.String a0) {
        return fRoot == null || a0 == null ? null : new com.mathworks.html.FileUrl(new java.io.File(fRoot.getFile(), a0));
    }
    /** Whether the location is a file under the root folder. */
    @Override
    public boolean isUnderDocRoot(com.mathworks.html.Url a0) {
        return fRoot != null && a0 instanceof com.mathworks.html.FileUrl
                && ((com.mathworks.html.FileUrl) a0).getFile().getAbsolutePath().startsWith(fRoot.getFile().getAbsolutePath());
    }
    /** A help location's folder, as a file URL. */
    @Override
    public com.mathworks.html.FileUrl buildHelpLocationUrl(com.mathworks.helpsearch.HelpLocation a0) {
        return a0 == null || a0.getDirectory() == null ? null : new com.mathworks.html.FileUrl(a0.getDirectory());
    }
    /** The folder of a documentation set item's help location, as a file URL. */
    @Override
    public com.mathworks.html.FileUrl buildHelpLocationUrl(com.mathworks.helpsearch.product.DocSetItem a0) {
        return a0 == null ? null : buildHelpLocationUrl(a0.getHelpLocation());
    }
}
