// Stand-in for the platform's product information (com.mathworks.product), written from its callers.
package com.mathworks.product;

/** The ordering and equality of products: by bit number. */
public abstract class AbstractProduct implements Product {
    public int compareTo(Product other) {
        return Integer.compare(getBitNumber(), other.getBitNumber());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Product && getBitNumber().equals(((Product) o).getBitNumber());
    }

    @Override
    public int hashCode() {
        return getBitNumber();
    }
}
