// Stand-in for the platform's com.mathworks.helpsearch.reference class ReferenceEntityRequest, written from its callers.
package com.mathworks.helpsearch.reference;

public class ReferenceEntityRequest extends com.mathworks.helpsearch.reference.ReferenceRequest {
    public ReferenceEntityRequest() {}
    public ReferenceEntityRequest(java.lang.String a0, com.mathworks.helpsearch.reference.RefEntityType[] a1) {}
    public static com.mathworks.helpsearch.reference.ReferenceEntityRequest.Precision Precision = null;
    public void setMatchCase(boolean a0) {}
    public ReferenceEntityRequest(java.lang.String a0, com.mathworks.helpsearch.reference.ReferenceEntityRequest.Precision a1, java.util.Collection<com.mathworks.helpsearch.reference.RefEntityType> a2) {}
    public ReferenceEntityRequest(java.lang.String a0, com.mathworks.helpsearch.reference.ReferenceEntityRequest.Precision a1, com.mathworks.helpsearch.product.DocSetItem a2, java.util.Collection<com.mathworks.helpsearch.reference.RefEntityType> a3) {}
    public static class Precision {
        public static final Precision EXACT_MATCH = null;
        public static final Precision IGNORE_PACKAGE = null;
    }

    /** A request for the entities of that name among the types. */
    public ReferenceEntityRequest(String name, java.util.Collection<RefEntityType> types) {
        this(name, types.toArray(new RefEntityType[0]));
    }
}
