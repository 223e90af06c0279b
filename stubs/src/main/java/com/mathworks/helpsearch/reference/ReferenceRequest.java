// Stand-in for the platform's com.mathworks.helpsearch.reference class ReferenceRequest, written from its callers.
package com.mathworks.helpsearch.reference;

public class ReferenceRequest {
    public void setDuplicateEntityResolver(com.mathworks.helpsearch.reference.TypePrecedenceDuplicateEntityResolver resolver) {}
    public void addReferenceTypes(com.mathworks.helpsearch.reference.RefEntityType[] entityTypes) {}

    private java.util.Comparator<?> fResultComparator;

    public void setResultComparator(java.util.Comparator<?> comparator) {
        fResultComparator = comparator;
    }

    public java.util.Comparator<?> getResultComparator() {
        return fResultComparator;
    }
}
