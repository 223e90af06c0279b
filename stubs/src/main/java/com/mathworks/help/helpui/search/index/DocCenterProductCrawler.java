// Stand-in for the platform's com.mathworks.help.helpui.search.index class DocCenterProductCrawler, written from its callers.
package com.mathworks.help.helpui.search.index;

public class DocCenterProductCrawler {
    /** Walks the pages of the product's documentation folder, reads each as the indexer does and tells the observer of each page and its index documents. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void crawl(java.io.File docRoot, com.mathworks.help.helpui.DocConfig<com.mathworks.html.FileUrl> docConfig, com.mathworks.helpsearch.product.DocProduct product, boolean isWebDoc, com.mathworks.helpsearch.index.IndexerObserver<com.mathworks.search.SearchField> observer) {
        com.mathworks.helpsearch.product.DocCustomToolbox toolbox = null;
        for (com.mathworks.helpsearch.product.DocCustomToolbox t : docConfig.getDocumentationSet().getAllCustomToolboxes())
            if (t.getShortName() != null && t.getShortName().equals(product.getShortName())) toolbox = t;
        com.mathworks.helpsearch.index.SingleDocumentHandler<?> handler = new com.mathworks.helpsearch.index.SingleDocumentHandler<Object>(null, toolbox, null, null, null, null);
        java.io.File dir = product.getHelpLocation() == null ? null : product.getHelpLocation().getDirectory();
        observer.indexingStarted();
        for (String path : new com.mathworks.helpsearch.index.DirectoryListingTraversalStrategy(dir).listDocuments()) {
            com.mathworks.helpsearch.index.DocumentTracker tracker = handler.handleDocument(path);
            observer.startDocument(tracker);
            observer.parsedDocument(tracker);
            if (!tracker.getIndexDocuments().isEmpty()) observer.createdIndexDocument(tracker);
            observer.endDocument(tracker);
        }
        observer.indexingFinished();
    }
}
