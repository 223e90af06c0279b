// Stand-in for the comparison framework's three-way collection (com.mathworks.comparisons.difference.three), written from its callers.
package com.mathworks.comparisons.difference.three;

/** One item per side of a three-way merge: base, mine, theirs and the merge target. */
public interface ThreeWayMergeCollection<T> {
    T getBase();
    T getMine();
    T getTheirs();
    T getTarget();
}
