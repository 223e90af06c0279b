// Stand-in for the platform's com.mathworks.helpsearch.index class DocCenterIndexDocumentBuilder, written from its callers.
package com.mathworks.helpsearch.index;

public class DocCenterIndexDocumentBuilder extends com.mathworks.helpsearch.index.IndexDocumentBuilder {
    public DocCenterIndexDocumentBuilder() {}
    public DocCenterIndexDocumentBuilder(java.lang.Object a0, java.lang.Object a1) {}
}
