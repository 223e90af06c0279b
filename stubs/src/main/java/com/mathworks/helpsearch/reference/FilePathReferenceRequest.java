// Stand-in for the platform's com.mathworks.helpsearch.reference class FilePathReferenceRequest, written from its callers.
package com.mathworks.helpsearch.reference;

public class FilePathReferenceRequest {
}
