// Stand-in for the platform's com.mathworks.helpsearch.reference class ReferenceDataRetriever, written from its callers.
package com.mathworks.helpsearch.reference;

/** Asks its retrieval strategy for the reference data of a request (none without a strategy). */
public class ReferenceDataRetriever {
    private final ReferenceRetrievalStrategy fStrategy;
    public ReferenceDataRetriever() { this(null); }
    public ReferenceDataRetriever(com.mathworks.helpsearch.reference.ReferenceRetrievalStrategy strategy) { fStrategy = strategy; }
    public java.util.List<com.mathworks.helpsearch.reference.ReferenceData> getReferenceData(com.mathworks.helpsearch.reference.ReferenceRequest request) {
        return fStrategy == null ? new java.util.ArrayList<>() : fStrategy.getReferenceData(request);
    }
    public void close() throws java.io.IOException { if (fStrategy != null) fStrategy.close(); }
}
