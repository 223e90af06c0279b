// Stand-in for the platform's com.mathworks.helpsearch class DocumentationQuery, written from its callers.
package com.mathworks.helpsearch;

public class DocumentationQuery {
    private String fSearchText;
    public java.util.Map<com.mathworks.helpsearch.facets.DocFacet, java.lang.String> getFacets() { return new java.util.HashMap<>(); }
    public DocumentationQuery() {}
    public DocumentationQuery(java.lang.String searchText, java.util.Map<com.mathworks.helpsearch.facets.DocFacet,java.lang.String> facets) { fSearchText = searchText; }
    public DocumentationQuery(java.lang.String searchText, com.mathworks.helpsearch.ContentFormat contentFormat) { fSearchText = searchText; }
    public DocumentationQuery(java.lang.String searchText, com.mathworks.helpsearch.facets.Facetable[] facets) { fSearchText = searchText; }
    public java.util.Map<java.lang.String, java.lang.String> getAllQueryParams() { return new java.util.HashMap<>(); }
    public DocumentationQuery changeFacets(java.util.Map<com.mathworks.helpsearch.facets.DocFacet, java.lang.String> facets) { return null; }
    public java.lang.String getSearchText() { return fSearchText; }
}
