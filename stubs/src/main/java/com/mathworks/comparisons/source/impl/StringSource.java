// Stand-in for the platform's impl classes (com.mathworks.comparisons.source.impl), written from their callers.
package com.mathworks.comparisons.source.impl;
/** A named text (e.g. an editor's unsaved buffer) as a comparison source. */
public class StringSource {
    private String fName;
    private String fText = "";
    public StringSource() { }
    public StringSource(java.lang.String a0, java.lang.String a1, java.lang.Object a2) { fName = a0; fText = a1; }
    public String getName() { return fName; }
    public String getText() { return fText; }
}
