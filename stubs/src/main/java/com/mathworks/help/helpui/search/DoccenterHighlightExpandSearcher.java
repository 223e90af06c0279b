// Stand-in for the platform's com.mathworks.help.helpui.search class DoccenterHighlightExpandSearcher, written from its callers.
package com.mathworks.help.helpui.search;

public class DoccenterHighlightExpandSearcher {
    public static java.lang.Object getHighlightExpandList(java.lang.String textFilter, com.mathworks.help.helpui.DocConfig docConfig) { return null; }
}
