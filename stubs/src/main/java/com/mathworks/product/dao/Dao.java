// Stand-in for the platform's com.mathworks.product.dao class Dao, written from its callers.
package com.mathworks.product.dao;

public class Dao {
    public com.mathworks.product.dao.ProductDao getProductDao() { return null; }
}
