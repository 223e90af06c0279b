// Stand-in for the platform's com.mathworks.product class Product, written from its callers.
package com.mathworks.product;

public interface Product {
    default java.lang.Object getBitNumber() { return null; }
}
