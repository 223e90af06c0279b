// Stand-in for the platform's spreadsheet table widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet.data;

/** A one-line description of a value: its size and class ("3x3 double"), and more for some classes. */
public class ValueSummary {

    private final String fSize;
    private final String fClass;
    private final int fNumFields;

    public ValueSummary(String size, String matlabClass, int numFields) {
        fSize = size;
        fClass = matlabClass;
        fNumFields = numFields;
    }

    public String getMatlabClass() { return fClass; }
    public int getNumFields() { return fNumFields; }
    public boolean isTall() { return "tall".equals(fClass); }
    public boolean hasSecondaryClassName() { return false; }
    public String getSecondaryClassName() { return null; }
    public boolean hasSecondarySize() { return false; }
    public String getSecondarySize() { return null; }
    public boolean hasSecondaryStatus() { return false; }
    public String getSecondaryStatus() { return null; }

    /** "3x3 double"; with brackets around the size when asked for. */
    public String toString(boolean brackets) {
        return (brackets ? "<" + fSize + ">" : fSize) + " " + fClass;
    }

    public String toString() {
        return toString(false);
    }
}
