// Stand-in for the platform's com.mathworks.product.dao class DaoStrategyType, written from its callers.
package com.mathworks.product.dao;

public class DaoStrategyType {
    public static final com.mathworks.product.dao.DaoStrategyType WRAPPER = null;
}
