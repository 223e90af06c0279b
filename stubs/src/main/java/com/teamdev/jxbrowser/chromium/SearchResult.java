// Stand-in for the platform's com.teamdev.jxbrowser.chromium class SearchResult, written from its callers.
package com.teamdev.jxbrowser.chromium;

public class SearchResult {
    /**
     * Always 0 here; JxBrowser gives the number of matches found.
     */
    public int getNumberOfMatches() { return 0; }
}
