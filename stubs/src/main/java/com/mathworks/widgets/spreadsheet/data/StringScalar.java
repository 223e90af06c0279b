// Stand-in for the platform's spreadsheet table widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet.data;

/** One element of a string array: its text, shown in double quotes when quotified; or missing. */
public class StringScalar {

    private final String fValue;
    private boolean fQuotify;
    private boolean fMissing;

    public StringScalar(String value) {
        fValue = value;
    }

    public void setQuotify(boolean quotify) {
        fQuotify = quotify;
    }

    public void setMissing(boolean missing) {
        fMissing = missing;
    }

    public boolean isMissing() {
        return fMissing;
    }

    public String toString() {
        if (fMissing)
            return "<missing>";
        return fQuotify ? '"' + fValue.replace("\"", "\"\"") + '"' : fValue;
    }
}
