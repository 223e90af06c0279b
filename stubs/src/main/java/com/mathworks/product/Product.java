// Stand-in for the platform's com.mathworks.product class Product, written from its callers.
package com.mathworks.product;

public class Product {
    public java.lang.Object getBitNumber() { return null; }
}
