// Stand-in for the platform's com.mathworks.helpsearch.index class IndexerObserver, written from its callers.
package com.mathworks.helpsearch.index;

public interface IndexerObserver<T> {
    default void indexingStarted() {}
    default void startDocument(com.mathworks.helpsearch.index.DocumentTracker<com.mathworks.search.SearchField> tracker) {}
    default void parsedDocument(com.mathworks.helpsearch.index.DocumentTracker<com.mathworks.search.SearchField> tracker) {}
    default void createdIndexDocument(com.mathworks.helpsearch.index.DocumentTracker<com.mathworks.search.SearchField> tracker) {}
    default void endDocument(com.mathworks.helpsearch.index.DocumentTracker<com.mathworks.search.SearchField> tracker) {}
    default void indexingFinished() {}
    default boolean isEmpty() { return false; }
}
