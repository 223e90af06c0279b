// Stand-in for the comparison framework's set of differences (com.mathworks.comparisons.difference), written from its callers.
package com.mathworks.comparisons.difference;

import com.mathworks.comparisons.util.Side;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** The differences of a comparison, in document order. */
public class DifferenceSet<S, D extends Difference<S>> implements Iterable<D> {
    private final List<D> differences;

    public DifferenceSet(Collection<? extends D> differences) {
        this.differences = Collections.unmodifiableList(new ArrayList<D>(differences));
    }

    @Override
    public Iterator<D> iterator() {
        return differences.iterator();
    }

    public boolean isEmpty() {
        return differences.isEmpty();
    }

    /** The difference that holds the snippet on either side, or null. */
    public D getDifferenceForSnippet(S snippet) {
        for (D difference : differences) {
            if (difference.getSnippet(Side.LEFT) == snippet || difference.getSnippet(Side.RIGHT) == snippet) {
                return difference;
            }
        }
        return null;
    }
}
