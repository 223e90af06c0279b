// Stand-in for the platform's com.mathworks.helpsearch.index class TraversalStrategyQueue, written from its callers.
package com.mathworks.helpsearch.index;

/** The pages that a traversal strategy finds, less those to skip, one after another. */
public class TraversalStrategyQueue implements DocumentQueue {
    private final java.util.Deque<String> fPending = new java.util.ArrayDeque<String>();
    public TraversalStrategyQueue() {}
    /** a1: relative paths to leave out. */
    public TraversalStrategyQueue(com.mathworks.helpsearch.index.DirectoryListingTraversalStrategy a0, java.util.List<java.lang.Object> a1) {
        for (String path : a0.listDocuments()) {
            if (a1 == null || !a1.contains(path)) fPending.add(path);
        }
    }
    @Override public boolean hasNext() { return !fPending.isEmpty(); }
    @Override public String next() {
        if (fPending.isEmpty()) throw new java.util.NoSuchElementException();
        return fPending.poll();
    }
}
