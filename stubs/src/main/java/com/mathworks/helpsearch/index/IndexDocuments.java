// Stand-in for the platform's com.mathworks.helpsearch.index class IndexDocuments, written from its callers.
package com.mathworks.helpsearch.index;

public class IndexDocuments {
    public boolean isEmpty() { return false; }
}
