// Stand-in for the platform's com.mathworks.helpsearch.index class DocumentQueue, written from its callers.
package com.mathworks.helpsearch.index;

public interface DocumentQueue {
    default boolean hasNext() { return false; }
    default java.lang.String next() { return null; }
    default void updateAfterDocument(com.mathworks.helpsearch.index.DocumentationDocument document, boolean docSucceeded) {}
    default void remove() {}
}
