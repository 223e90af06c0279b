// Stand-in for the platform's com.mathworks.helpsearch.examples class ExamplePage, written from its callers.
package com.mathworks.helpsearch.examples;

public class ExamplePage {
    public com.mathworks.helpsearch.product.DocSetItem getDocSetItem() { return null; }
}
