// Stand-in for the platform's com.mathworks.helpsearch.index class IndexerConfig, written from its callers.
package com.mathworks.helpsearch.index;

public interface IndexerConfig {
    default java.io.File getIndexDirectory() { return null; }
    default java.io.File getDocRoot() { return null; }
    default com.mathworks.helpsearch.index.LocalizedFileLocator getFileLocator() { return null; }
}
