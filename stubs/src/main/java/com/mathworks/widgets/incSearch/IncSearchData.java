// Stand-in for the platform's incremental search (com.mathworks.widgets.incSearch), written from its callers.
package com.mathworks.widgets.incSearch;

public class IncSearchData {

    private final String fSearchString;
    private final boolean fFound;
    private final int fOffset;
    private final int fLength;
    private final boolean fForward;

    /** The state after a search step: the text sought, whether it was found, where and how long, and the direction. */
    public IncSearchData(String searchString, boolean found, int offset, int length, boolean forward) {
        fSearchString = searchString;
        fFound = found;
        fOffset = offset;
        fLength = length;
        fForward = forward;
    }

    public String getSearchString() {
        return fSearchString;
    }

    public boolean isFound() {
        return fFound;
    }

    public int getOffset() {
        return fOffset;
    }

    public int getLength() {
        return fLength;
    }

    public boolean isForward() {
        return fForward;
    }
}
