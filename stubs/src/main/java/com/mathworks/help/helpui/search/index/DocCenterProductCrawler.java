// Stand-in for the platform's com.mathworks.help.helpui.search.index class DocCenterProductCrawler, written from its callers.
package com.mathworks.help.helpui.search.index;

public class DocCenterProductCrawler {
    public static void crawl(java.io.File a0, com.mathworks.help.helpui.DocConfig<com.mathworks.html.FileUrl> a1, com.mathworks.helpsearch.product.DocProduct a2, boolean a3, com.mathworks.helpsearch.index.IndexerObserver<com.mathworks.search.SearchField> a4) {}
}
