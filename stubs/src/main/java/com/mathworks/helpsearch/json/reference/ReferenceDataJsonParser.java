// Stand-in for the platform's com.mathworks.helpsearch.json.reference class ReferenceDataJsonParser, written from its callers.
package com.mathworks.helpsearch.json.reference;

public class ReferenceDataJsonParser {
    public ReferenceDataJsonParser() {}
    public ReferenceDataJsonParser(com.mathworks.helpsearch.product.DocumentationSet docSet) {}
    public java.util.List<com.mathworks.helpsearch.reference.ReferenceData> createReferenceData(java.lang.String json) { return new java.util.ArrayList<>(); }
}
