// Stand-in for the platform's com.mathworks.helpsearch.index class DocumentationDocument, written from its callers.
package com.mathworks.helpsearch.index;

/** A documentation page to index: where it is, what it says and how it is classed. */
public class DocumentationDocument {
    private com.mathworks.helpsearch.product.DocSetItem fItem;
    private String fRelativePath;
    private String fTitle;
    private String fBody;
    private com.mathworks.helpsearch.InformationType[] fTypes = new com.mathworks.helpsearch.InformationType[0];
    private java.util.List<String> fBreadCrumbs = new java.util.ArrayList<String>();
    private int fPopularity;
    private Object fContentType;
    public DocumentationDocument() {}
    public DocumentationDocument(com.mathworks.helpsearch.product.DocSetItem item, String relativePath) { fItem = item; fRelativePath = relativePath; }
    public java.lang.String getBody() { return fBody; }
    public void setTitle(java.lang.String title) { fTitle = title; }
    public void setTypes(com.mathworks.helpsearch.InformationType[] types) { fTypes = types; }
    public void setBreadCrumbs(java.util.List<java.lang.String> breadCrumbs) { fBreadCrumbs = breadCrumbs; }
    public void setPopularity(int popularity) { fPopularity = popularity; }
    public java.lang.String getTitle() { return fTitle; }
    public java.lang.String getRelativePath() { return fRelativePath; }
    public void setToolboxContentType(java.lang.Object contentType) { fContentType = contentType; }
    public java.lang.Object getToolboxContentType() { return fContentType; }
    public void setBody(java.lang.Object body) { fBody = body == null ? null : body.toString(); }
    public com.mathworks.helpsearch.product.DocSetItem getDocSetItem() { return fItem; }
}
