// Stand-in for the platform's com.mathworks.search class Indexer, written from its callers.
package com.mathworks.search;

/** Writes documents to an index: open, add each document, close. */
public class Indexer {
    public void openIndex() throws java.io.IOException {}
    public void addDocument(com.mathworks.search.IndexDocument document) throws java.io.IOException {}
    public void closeIndex() throws java.io.IOException {}
}
