// Stand-in for the platform's com.mathworks.helpsearch.reference class FilePathReferenceRequest, written from its callers.
package com.mathworks.helpsearch.reference;

public class FilePathReferenceRequest extends ReferenceRequest {

    private final com.mathworks.helpsearch.product.DocProduct fProduct;
    private final String fRelativePath;

    /** A request for the reference data of the page at the path in the product's documentation. */
    public FilePathReferenceRequest(com.mathworks.helpsearch.product.DocProduct product, String relativePath) {
        fProduct = product;
        fRelativePath = relativePath;
    }

    public com.mathworks.helpsearch.product.DocProduct getProduct() {
        return fProduct;
    }

    public String getRelativePath() {
        return fRelativePath;
    }
}
