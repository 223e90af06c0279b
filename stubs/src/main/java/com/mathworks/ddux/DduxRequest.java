// Stand-in for the platform's DduxRequest (com.mathworks.ddux), written from its callers.
package com.mathworks.ddux;

public class DduxRequest {

    private final String fKey;
    private final String fProduct;
    private final String fComponent;

    /** What a usage-data record is about: its key, the product and the part of it. */
    public DduxRequest(String key, String product, String component) {
        fKey = key;
        fProduct = product;
        fComponent = component;
    }

    public String getKey() {
        return fKey;
    }
}
