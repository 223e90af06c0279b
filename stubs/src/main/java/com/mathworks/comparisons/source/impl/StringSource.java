// Stand-in for the platform's impl classes (com.mathworks.comparisons.source.impl), written from their callers.
package com.mathworks.comparisons.source.impl;
/** A named text (e.g. an editor's unsaved buffer) as a comparison source. */
public class StringSource {
    private String fName;
    private String fText = "";
    public StringSource() { }
    public StringSource(java.lang.String name, java.lang.String text, java.lang.Object options) { fName = name; fText = text; }
    public String getName() { return fName; }
    public String getText() { return fText; }
}
