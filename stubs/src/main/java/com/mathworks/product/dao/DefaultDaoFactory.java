// Stand-in for the platform's product information (com.mathworks.product.dao), written from its callers.
package com.mathworks.product.dao;

public class DefaultDaoFactory {
    /** The product data of an installation (one installation in this stand-in). */
    public static Dao getDao(Object configuration) {
        return new Dao();
    }
}
