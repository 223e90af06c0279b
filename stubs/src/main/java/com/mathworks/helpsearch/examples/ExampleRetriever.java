// Stand-in for the platform's com.mathworks.helpsearch.examples class ExampleRetriever, written from its callers.
package com.mathworks.helpsearch.examples;

public class ExampleRetriever {
    public java.util.List<com.mathworks.helpsearch.examples.ExamplePage> getExamples(com.mathworks.helpsearch.examples.TopExamplesRequest request) { return new java.util.ArrayList<>(); }
}
