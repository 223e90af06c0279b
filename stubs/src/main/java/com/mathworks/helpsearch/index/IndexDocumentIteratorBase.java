// Stand-in for the platform's com.mathworks.helpsearch.index class IndexDocumentIteratorBase, written from its callers.
package com.mathworks.helpsearch.index;

public class IndexDocumentIteratorBase extends com.mathworks.helpsearch.index.IndexDocumentIterator {
    public IndexDocumentIteratorBase() {}
    public IndexDocumentIteratorBase(com.mathworks.helpsearch.index.TraversalStrategyQueue a0, com.mathworks.mlwidgets.help.customdoc.CustomDocSingleDocumentHandler a1) {}
    public IndexDocumentIteratorBase(com.mathworks.mlwidgets.help.customdoc.DemoDocumentQueue a0, com.mathworks.mlwidgets.help.customdoc.CustomDemoSingleDocumentHandler a1) {}
}
