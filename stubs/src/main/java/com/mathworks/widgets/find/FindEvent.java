// Stand-in for the platform's find dialog (com.mathworks.widgets.find), written from its callers.
package com.mathworks.widgets.find;

public class FindEvent {

    private final String fFindString;
    private final String fReplaceString;
    private final int fOptions;

    /** A find request: the text sought, the replacement, and the option bits (1 match case, 2 whole word, 8 backwards). */
    public FindEvent(String findString, String replaceString, int options) {
        fFindString = findString;
        fReplaceString = replaceString;
        fOptions = options;
    }

    public String getFindString() {
        return fFindString;
    }

    public String getReplaceString() {
        return fReplaceString;
    }

    public int getOptions() {
        return fOptions;
    }
}
