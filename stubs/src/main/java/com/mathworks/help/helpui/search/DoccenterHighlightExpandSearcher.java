// Stand-in for the platform's com.mathworks.help.helpui.search class DoccenterHighlightExpandSearcher, written from its callers.
package com.mathworks.help.helpui.search;

public class DoccenterHighlightExpandSearcher {
    public static java.lang.Object getHighlightExpandList(java.lang.String a0, com.mathworks.help.helpui.DocConfig a1) { return null; }
}
