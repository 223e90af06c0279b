// Stand-in for the platform's ComparisonUtilities (com.mathworks.comparisons.main), written from its callers.
package com.mathworks.comparisons.main;

public class ComparisonUtilities {
    public static java.lang.Object startComparison(com.mathworks.comparisons.selection.ComparisonSelection a0) { return null; }
    public static java.lang.Object startComparison(java.io.File a0, java.io.File a1) { return null; }
}
