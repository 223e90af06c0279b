// Stand-in for the comparison framework's merge controller (com.mathworks.comparisons.merge), written from its callers.
package com.mathworks.comparisons.merge;

/** Applies merge choices. */
public interface MergeController {
    void initialize(boolean automatic, Object listener);
}
