// Stand-in for the platform's com.mathworks.helpsearch.reference.map class ReferenceEntityMappingResult, written from its callers.
package com.mathworks.helpsearch.reference.map;

public class ReferenceEntityMappingResult {
    public com.mathworks.helpsearch.reference.ReferenceEntity getReferenceEntity() { return null; }
    public com.mathworks.helpsearch.product.DocSetItem getDocSetItem() { return null; }
}
