// Stand-in for the platform's com.mathworks.product class AbstractProduct, written from its callers.
package com.mathworks.product;

public class AbstractProduct implements com.mathworks.product.Product {
}
