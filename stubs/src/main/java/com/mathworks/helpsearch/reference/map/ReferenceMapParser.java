// Stand-in for the platform's com.mathworks.helpsearch.reference.map class ReferenceMapParser, written from its callers.
package com.mathworks.helpsearch.reference.map;

public class ReferenceMapParser {
    public ReferenceMapParser() {}
    public ReferenceMapParser(java.io.File refMapFile, com.mathworks.helpsearch.product.DocumentationSet docSet, com.mathworks.helpsearch.product.DocProduct product) {}
    public void parse(com.mathworks.helpsearch.reference.map.ReferenceEntityNode rootNode) {}
}
