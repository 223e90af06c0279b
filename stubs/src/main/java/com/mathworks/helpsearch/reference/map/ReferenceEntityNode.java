// Stand-in for the platform's com.mathworks.helpsearch.reference.map class ReferenceEntityNode, written from its callers.
package com.mathworks.helpsearch.reference.map;

public class ReferenceEntityNode {
    public java.util.List<com.mathworks.helpsearch.reference.map.ReferenceEntityMappingResult> getReferenceEntities(java.lang.String a0) { return new java.util.ArrayList<>(); }
    public void add(java.lang.String a0, java.lang.String a1, com.mathworks.helpsearch.reference.RefEntityType a2, com.mathworks.helpsearch.product.DocProduct a3) {}
}
