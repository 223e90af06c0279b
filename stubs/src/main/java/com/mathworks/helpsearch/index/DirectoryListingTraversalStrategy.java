// Stand-in for the platform's com.mathworks.helpsearch.index class DirectoryListingTraversalStrategy, written from its callers.
package com.mathworks.helpsearch.index;

public class DirectoryListingTraversalStrategy {
    public DirectoryListingTraversalStrategy() {}
    public DirectoryListingTraversalStrategy(java.io.File a0) {}
}
