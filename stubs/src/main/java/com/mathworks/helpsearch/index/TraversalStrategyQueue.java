// Stand-in for the platform's com.mathworks.helpsearch.index class TraversalStrategyQueue, written from its callers.
package com.mathworks.helpsearch.index;

public class TraversalStrategyQueue {
    public TraversalStrategyQueue() {}
    public TraversalStrategyQueue(com.mathworks.helpsearch.index.DirectoryListingTraversalStrategy a0, java.util.List<java.lang.Object> a1) {}
}
