// Stand-in for the comparison framework's merge set (com.mathworks.comparisons.merge), written from its callers.
package com.mathworks.comparisons.merge;

import com.mathworks.comparisons.difference.Difference;

/** The merge of a set of differences. */
public interface MergeSet<S, D extends Difference<S>> {
}
