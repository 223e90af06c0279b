// Stand-in for the platform's selection classes (com.mathworks.comparisons.selection), written from their callers.
package com.mathworks.comparisons.selection;

public class ComparisonSelection {
    public ComparisonSelection() { }
    public ComparisonSelection(com.mathworks.comparisons.source.impl.LocalFileSource a0, com.mathworks.comparisons.source.impl.StringSource a1) { }
    public java.lang.Object setValue(java.lang.Object a0, boolean a1) { return null; }
}
