// Stand-in for the platform's product information (com.mathworks.product), written from its callers.
package com.mathworks.product;

/** An installed product; products sort by bit number. */
public interface Product extends Comparable<Product> {
    Integer getBitNumber();

    String getName();

    String getVersion();

    String getRelease();

    String getDate();
}
