// Stand-in for the platform's com.mathworks.helpsearch class DocumentationQuery, written from its callers.
package com.mathworks.helpsearch;

public class DocumentationQuery {
    private String fSearchText;
    public java.util.Map<com.mathworks.helpsearch.facets.DocFacet, java.lang.String> getFacets() { return new java.util.HashMap<>(); }
    public DocumentationQuery() {}
    public DocumentationQuery(java.lang.String a0, java.util.Map<com.mathworks.helpsearch.facets.DocFacet,java.lang.String> a1) { fSearchText = a0; }
    public DocumentationQuery(java.lang.String a0, com.mathworks.helpsearch.ContentFormat a1) { fSearchText = a0; }
    public DocumentationQuery(java.lang.String a0, com.mathworks.helpsearch.facets.Facetable[] a1) { fSearchText = a0; }
    public java.util.Map<java.lang.String, java.lang.String> getAllQueryParams() { return new java.util.HashMap<>(); }
    public DocumentationQuery changeFacets(java.util.Map<com.mathworks.helpsearch.facets.DocFacet, java.lang.String> a0) { return null; }
    public java.lang.String getSearchText() { return fSearchText; }
}
