// Stand-in for the platform's com.mathworks.help.helpui class FileDocRoot, written from its callers.
package com.mathworks.help.helpui;

public class FileDocRoot extends com.mathworks.help.helpui.DocRoot {
    public FileDocRoot() {}
    public FileDocRoot(com.mathworks.html.FileUrl a0, java.util.Locale a1) {}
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
