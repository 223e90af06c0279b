// Stand-in for the platform's com.teamdev.jxbrowser.chromium class SearchParams, written from its callers.
package com.teamdev.jxbrowser.chromium;

public class SearchParams {
    public SearchParams() {}
    /**
     * The arguments are dropped here, unlike JxBrowser, which keeps them for findText.
     */
    public SearchParams(java.lang.String text, boolean caseSensitive, boolean forward) {}
}
