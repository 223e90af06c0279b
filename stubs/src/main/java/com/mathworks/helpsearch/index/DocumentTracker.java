// Stand-in for the platform's com.mathworks.helpsearch.index class DocumentTracker, written from its callers.
package com.mathworks.helpsearch.index;

/** Follows one document through indexing: the page, the index documents made of it, why it failed. */
public class DocumentTracker<T> {
    private DocumentationDocument fDocument;
    private final IndexDocuments fIndexDocuments = new IndexDocuments();
    private String fFailureMessage;
    public DocumentTracker() {}
    public DocumentTracker(DocumentationDocument document) { fDocument = document; }
    public com.mathworks.helpsearch.index.IndexDocuments getIndexDocuments() { return fIndexDocuments; }
    public com.mathworks.helpsearch.index.DocumentationDocument getDocumentationDocument() { return fDocument; }
    public java.lang.Object getFailureMessage() { return fFailureMessage; }
    public void setFailureMessage(String message) { fFailureMessage = message; }
}
