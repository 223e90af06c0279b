// Stand-in for the platform's com.mathworks.helpsearch.reference class ReferenceData, written from its callers.
package com.mathworks.helpsearch.reference;

public class ReferenceData {
    public com.mathworks.helpsearch.product.DocSetItem getDocSetItem() { return null; }
    public java.util.List<java.lang.String> getSyntaxLines() { return new java.util.ArrayList<>(); }
    public java.lang.String getPurposeLine() { return null; }
    public java.lang.String getDescription() { return null; }
    public java.util.List<com.mathworks.helpsearch.SeeAlsoLink> getSeeAlsoLinks() { return new java.util.ArrayList<>(); }
    public java.lang.String getRelativePath() { return null; }
    public com.mathworks.helpsearch.reference.RefEntityType getType() { return null; }
    public com.mathworks.helpsearch.reference.RefEntity getRefEntity() { return null; }
    public java.lang.String getTopic() { return null; }
}
