// Stand-in for the platform's com.mathworks.helpsearch.index class IndexDocumentIteratorBase, written from its callers.
package com.mathworks.helpsearch.index;

/** Takes the relative paths of a queue and has a handler turn each into index documents. */
public class IndexDocumentIteratorBase extends com.mathworks.helpsearch.index.IndexDocumentIterator {
    private DocumentQueue fQueue;
    private SingleDocumentHandler<?> fHandler;
    public IndexDocumentIteratorBase() {}
    public IndexDocumentIteratorBase(DocumentQueue queue, SingleDocumentHandler<?> handler) { fQueue = queue; fHandler = handler; }

    @Override
    public boolean hasNext() { return fQueue != null && fQueue.hasNext(); }

    /** The index documents of the next document; none when it could not be read. */
    @Override
    public java.util.List<com.mathworks.search.IndexDocument<?>> next() {
        String relPath = fQueue.next();
        DocumentTracker<?> tracker = fHandler.handleDocument(relPath);
        java.util.List<com.mathworks.search.IndexDocument<?>> docs = tracker.getIndexDocuments().asList();
        fQueue.updateAfterDocument(tracker.getDocumentationDocument(), !docs.isEmpty());
        return docs;
    }
}
