// Stand-in for the platform's selection classes (com.mathworks.comparisons.selection), written from their callers.
package com.mathworks.comparisons.selection;
/** The two sides of a comparison: a file on disk and a text. */
public class ComparisonSelection {
    private com.mathworks.comparisons.source.impl.LocalFileSource fLeft;
    private com.mathworks.comparisons.source.impl.StringSource fRight;
    public ComparisonSelection() { }
    public ComparisonSelection(com.mathworks.comparisons.source.impl.LocalFileSource left, com.mathworks.comparisons.source.impl.StringSource right) { fLeft = left; fRight = right; }
    public com.mathworks.comparisons.source.impl.LocalFileSource getLeft() { return fLeft; }
    public com.mathworks.comparisons.source.impl.StringSource getRight() { return fRight; }
    public java.lang.Object setValue(java.lang.Object parameter, boolean value) { return null; }
}
