// Stand-in for the comparison framework's graph of differences (com.mathworks.comparisons.difference), written from its callers.
package com.mathworks.comparisons.difference;

import java.util.Collection;
import java.util.List;

/** The differences arranged as the trees of the compared documents. */
public interface HierarchicalSideGraphModel<D> {
    Collection<D> getRoots();
    List<D> getChildren(D parent);
}
