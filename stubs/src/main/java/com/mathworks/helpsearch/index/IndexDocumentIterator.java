// Stand-in for the platform's com.mathworks.helpsearch.index class IndexDocumentIterator, written from its callers.
package com.mathworks.helpsearch.index;

public class IndexDocumentIterator {
}
