// Stand-in for the platform's com.mathworks.helpsearch.index class SingleDocumentHandler, written from its callers.
package com.mathworks.helpsearch.index;

public class SingleDocumentHandler<T> {
    public SingleDocumentHandler() {}
    public SingleDocumentHandler(java.lang.Object a0, com.mathworks.helpsearch.product.DocCustomToolbox a1, java.lang.Object a2, com.mathworks.helpsearch.index.DomDocumentBuilder a3, com.mathworks.helpsearch.index.DocumentParser a4, java.lang.Object a5) {}
    public com.mathworks.helpsearch.index.DocumentTracker<com.mathworks.helpsearch.DocumentationSearchField> createDocumentTracker(java.lang.String a0) { return null; }
    protected void parseDocument(com.mathworks.helpsearch.index.DocumentTracker<com.mathworks.helpsearch.DocumentationSearchField> a0) throws java.lang.Exception {}
    public java.lang.String getMdlDesc(java.lang.String a0, boolean a1, java.lang.Object a2) { return null; }
}
