// Stand-in for the platform's com.mathworks.helpsearch.index class DocumentTracker, written from its callers.
package com.mathworks.helpsearch.index;

public class DocumentTracker<T> {
    public com.mathworks.helpsearch.index.IndexDocuments getIndexDocuments() { return null; }
    public com.mathworks.helpsearch.index.DocumentationDocument getDocumentationDocument() { return null; }
    public java.lang.Object getFailureMessage() { return null; }
}
