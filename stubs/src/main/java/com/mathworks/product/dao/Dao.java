// Stand-in for the platform's product information (com.mathworks.product.dao), written from its callers.
package com.mathworks.product.dao;

public class Dao {
    public ProductDao getProductDao() {
        return new ProductDao();
    }
}
