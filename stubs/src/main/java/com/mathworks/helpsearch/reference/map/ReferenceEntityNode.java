// Stand-in for the platform's com.mathworks.helpsearch.reference.map class ReferenceEntityNode, written from its callers.
package com.mathworks.helpsearch.reference.map;

public class ReferenceEntityNode {
    public java.util.List<com.mathworks.helpsearch.reference.map.ReferenceEntityMappingResult> getReferenceEntities(java.lang.String name) { return new java.util.ArrayList<>(); }
    public void add(java.lang.String name, java.lang.String a1, com.mathworks.helpsearch.reference.RefEntityType entityType, com.mathworks.helpsearch.product.DocProduct product) {}
}
