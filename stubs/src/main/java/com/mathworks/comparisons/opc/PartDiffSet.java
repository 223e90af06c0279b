// Stand-in for the comparison framework's part grouping (com.mathworks.comparisons.opc), written from its callers.
package com.mathworks.comparisons.opc;

/** Decides which parts a comparison of a package handles as the root part and which as its children. */
public interface PartDiffSet {
    boolean isHandledRoot(PartComparisonSource source);
    boolean isHandledChild(PartComparisonSource source);
}
