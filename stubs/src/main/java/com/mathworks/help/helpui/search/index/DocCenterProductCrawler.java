// Stand-in for the platform's com.mathworks.help.helpui.search.index class DocCenterProductCrawler, written from its callers.
package com.mathworks.help.helpui.search.index;

public class DocCenterProductCrawler {
    /** Walks the pages of product a2's documentation folder, reads each as the indexer does and tells observer a4 of each page and its index documents. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void crawl(java.io.File a0, com.mathworks.help.helpui.DocConfig<com.mathworks.html.FileUrl> a1, com.mathworks.helpsearch.product.DocProduct a2, boolean a3, com.mathworks.helpsearch.index.IndexerObserver<com.mathworks.search.SearchField> a4) {
        com.mathworks.helpsearch.product.DocCustomToolbox toolbox = null;
        for (com.mathworks.helpsearch.product.DocCustomToolbox t : a1.getDocumentationSet().getAllCustomToolboxes())
            if (t.getShortName() != null && t.getShortName().equals(a2.getShortName())) toolbox = t;
        com.mathworks.helpsearch.index.SingleDocumentHandler<?> handler = new com.mathworks.helpsearch.index.SingleDocumentHandler<Object>(null, toolbox, null, null, null, null);
        java.io.File dir = a2.getHelpLocation() == null ? null : a2.getHelpLocation().getDirectory();
        a4.indexingStarted();
        for (String path : new com.mathworks.helpsearch.index.DirectoryListingTraversalStrategy(dir).listDocuments()) {
            com.mathworks.helpsearch.index.DocumentTracker tracker = handler.handleDocument(path);
            a4.startDocument(tracker);
            a4.parsedDocument(tracker);
            if (!tracker.getIndexDocuments().isEmpty()) a4.createdIndexDocument(tracker);
            a4.endDocument(tracker);
        }
        a4.indexingFinished();
    }
}
