// Stand-in for the platform's com.mathworks.helpsearch.reference class ReferenceEntityRequest, written from its callers.
package com.mathworks.helpsearch.reference;

public class ReferenceEntityRequest extends com.mathworks.helpsearch.reference.ReferenceRequest {
    public ReferenceEntityRequest() {}
    public ReferenceEntityRequest(java.lang.String entityName, com.mathworks.helpsearch.reference.RefEntityType[] entityTypes) {}
    public static com.mathworks.helpsearch.reference.ReferenceEntityRequest.Precision Precision = null;
    public void setMatchCase(boolean matchCase) {}
    public ReferenceEntityRequest(java.lang.String entityName, com.mathworks.helpsearch.reference.ReferenceEntityRequest.Precision precision, java.util.Collection<com.mathworks.helpsearch.reference.RefEntityType> entityTypes) {}
    public ReferenceEntityRequest(java.lang.String entityName, com.mathworks.helpsearch.reference.ReferenceEntityRequest.Precision precision, com.mathworks.helpsearch.product.DocSetItem docSetItem, java.util.Collection<com.mathworks.helpsearch.reference.RefEntityType> entityTypes) {}
    public static class Precision {
        public static final Precision EXACT_MATCH = null;
        public static final Precision IGNORE_PACKAGE = null;
    }

    /** A request for the entities of that name among the types. */
    public ReferenceEntityRequest(String name, java.util.Collection<RefEntityType> types) {
        this(name, types.toArray(new RefEntityType[0]));
    }
}
