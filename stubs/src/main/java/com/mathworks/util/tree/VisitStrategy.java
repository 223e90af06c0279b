// Stand-in for the platform's tree classes (com.mathworks.util.tree), written from their callers.
package com.mathworks.util.tree;

import com.mathworks.util.Predicate;

/** What a search of a tree keeps: the nodes that the predicate accepts. */
public class VisitStrategy {
    private final Predicate fPredicate;

    public VisitStrategy(Predicate predicate) {
        fPredicate = predicate;
    }

    @SuppressWarnings("unchecked")
    public boolean accept(Object node) {
        return fPredicate.accept(node);
    }
}
