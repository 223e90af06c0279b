// Stand-in for the platform's com.mathworks.helpsearch.facets class DocFacet, written from its callers.
package com.mathworks.helpsearch.facets;

public class DocFacet {
    public static java.lang.Object fromFacetPrefix(java.lang.String prefix) { return null; }
    public java.lang.String getFacetPrefix() { return null; }
}
