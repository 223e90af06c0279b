// Stand-in for the platform's com.mathworks.helpsearch.index class DocumentationDocument, written from its callers.
package com.mathworks.helpsearch.index;

public class DocumentationDocument {
    public java.lang.String getBody() { return null; }
    public void setTitle(java.lang.String a0) {}
    public void setTypes(com.mathworks.helpsearch.InformationType[] a0) {}
    public void setBreadCrumbs(java.util.List<java.lang.String> a0) {}
    public void setPopularity(int a0) {}
    public java.lang.String getTitle() { return null; }
    public java.lang.String getRelativePath() { return null; }
    public void setToolboxContentType(java.lang.Object a0) {}
    public void setBody(java.lang.Object a0) {}
    public com.mathworks.helpsearch.product.DocSetItem getDocSetItem() { return null; }
}
