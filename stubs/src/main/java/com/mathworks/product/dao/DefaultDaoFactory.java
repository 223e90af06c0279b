// Stand-in for the platform's com.mathworks.product.dao class DefaultDaoFactory, written from its callers.
package com.mathworks.product.dao;

public class DefaultDaoFactory {
    public static com.mathworks.product.dao.Dao getDao(java.lang.Object a0) { return null; }
}
