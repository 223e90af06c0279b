// Stand-in for the platform's com.mathworks.helpsearch.index class TraversalStrategyQueue, written from its callers.
package com.mathworks.helpsearch.index;

/** The pages that a traversal strategy finds, less those to skip, one after another. */
public class TraversalStrategyQueue implements DocumentQueue {
    private final java.util.Deque<String> fPending = new java.util.ArrayDeque<String>();
    public TraversalStrategyQueue() {}
    /** excludedPaths: relative paths to leave out. */
    public TraversalStrategyQueue(com.mathworks.helpsearch.index.DirectoryListingTraversalStrategy strategy, java.util.List<java.lang.Object> excludedPaths) {
        for (String path : strategy.listDocuments()) {
            if (excludedPaths == null || !excludedPaths.contains(path)) fPending.add(path);
        }
    }
    @Override public boolean hasNext() { return !fPending.isEmpty(); }
    @Override public String next() {
        if (fPending.isEmpty()) throw new java.util.NoSuchElementException();
        return fPending.poll();
    }
}
