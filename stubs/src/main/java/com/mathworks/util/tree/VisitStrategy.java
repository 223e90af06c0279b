// Stand-in for the platform's tree classes (com.mathworks.util.tree), written from their callers.
package com.mathworks.util.tree;

import com.mathworks.util.Predicate;

/** What a search of a tree keeps: the nodes that the predicate accepts, below the nodes it may enter. */
public class VisitStrategy {
    private final Predicate fEnter;
    private final Predicate fPredicate;

    public VisitStrategy(Predicate predicate) {
        this(null, predicate);
    }

    /** Only nodes that enter accepts are kept or searched below. */
    public VisitStrategy(Predicate enter, Predicate predicate) {
        fEnter = enter;
        fPredicate = predicate;
    }

    @SuppressWarnings("unchecked")
    public boolean enter(Object node) {
        return fEnter == null || fEnter.accept(node);
    }

    @SuppressWarnings("unchecked")
    public boolean accept(Object node) {
        return enter(node) && fPredicate.accept(node);
    }
}
