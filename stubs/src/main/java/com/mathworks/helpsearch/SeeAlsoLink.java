// Stand-in for the platform's com.mathworks.helpsearch class SeeAlsoLink, written from its callers.
package com.mathworks.helpsearch;

public class SeeAlsoLink {
    public java.lang.String getLabel() { return null; }
    public com.mathworks.helpsearch.product.DocSetItem getDocSetItem() { return null; }
    public java.lang.String getRelativePath() { return null; }
}
