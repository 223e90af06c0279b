// Stand-in for the platform's com.teamdev.jxbrowser.chromium class Browser, written from its callers.
package com.teamdev.jxbrowser.chromium;

public class Browser {
    public void zoomIn() {}
    public void zoomOut() {}
    /**
     * Searches nothing and gives null, unlike JxBrowser, which returns a SearchResult.
     */
    public com.teamdev.jxbrowser.chromium.SearchResult findText(com.teamdev.jxbrowser.chromium.SearchParams params) { return null; }
    public void stopFindingText(java.lang.Object action) {}
}
