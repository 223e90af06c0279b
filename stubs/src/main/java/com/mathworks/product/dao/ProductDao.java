// Stand-in for the platform's com.mathworks.product.dao class ProductDao, written from its callers.
package com.mathworks.product.dao;

public class ProductDao {
    public java.util.Collection<com.mathworks.product.Product> getInstalledProducts() { return new java.util.ArrayList<>(); }
}
