// Stand-in for the platform's com.mathworks.helpsearch.reference class ReferenceDataRetriever, written from its callers.
package com.mathworks.helpsearch.reference;

public class ReferenceDataRetriever {
    public java.util.List<com.mathworks.helpsearch.reference.ReferenceData> getReferenceData(com.mathworks.helpsearch.reference.ReferenceEntityRequest a0) { return new java.util.ArrayList<>(); }
    public ReferenceDataRetriever() {}
    public ReferenceDataRetriever(com.mathworks.helpsearch.reference.ReferenceRetrievalStrategy a0) {}
    public java.util.List<com.mathworks.helpsearch.reference.ReferenceData> getReferenceData(com.mathworks.helpsearch.reference.ReferenceRequest a0) { return new java.util.ArrayList<>(); }
    public void close() throws java.io.IOException {}
}
