// Stand-in for the platform's com.mathworks.search class Indexer, written from its callers.
package com.mathworks.search;

public class Indexer {
    public void openIndex() {}
    public void addDocument(com.mathworks.search.IndexDocument a0) {}
    public void closeIndex() {}
}
