// Stand-in for the platform's com.mathworks.search class SearchHighlight, written from its callers.
package com.mathworks.search;

public class SearchHighlight {
    public java.lang.String getHighlightText() { return null; }
    public java.util.List<SearchHighlight.Extent> getExtents() { return new java.util.ArrayList<>(); }
    public static class Extent {
        public int getStart() { return 0; }
        public java.lang.String getText() { return null; }
        public int getEnd() { return 0; }
    }
}
