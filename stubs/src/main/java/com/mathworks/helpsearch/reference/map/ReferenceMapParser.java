// Stand-in for the platform's com.mathworks.helpsearch.reference.map class ReferenceMapParser, written from its callers.
package com.mathworks.helpsearch.reference.map;

public class ReferenceMapParser {
    public ReferenceMapParser() {}
    public ReferenceMapParser(java.io.File a0, com.mathworks.helpsearch.product.DocumentationSet a1, com.mathworks.helpsearch.product.DocProduct a2) {}
    public void parse(com.mathworks.helpsearch.reference.map.ReferenceEntityNode a0) {}
}
