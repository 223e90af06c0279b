// Stand-in for the platform's com.mathworks.helpsearch.examples class TopExamplesRequest, written from its callers.
package com.mathworks.helpsearch.examples;

public class TopExamplesRequest {
}
