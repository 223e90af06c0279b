// Stand-in for the platform's com.mathworks.helpsearch.reference class ReferenceRetrievalStrategy, written from its callers.
package com.mathworks.helpsearch.reference;

public interface ReferenceRetrievalStrategy {
    default java.util.List<com.mathworks.helpsearch.reference.ReferenceData> getReferenceData(com.mathworks.helpsearch.reference.ReferenceRequest request) { return new java.util.ArrayList<>(); }
    default void close() throws java.io.IOException {}
}
