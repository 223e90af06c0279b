/*
 * Bundles a search expression with an optional product list and a product-filter flag; products
 * are trimmed in place when set.
 */
package com.mathworks.mlwidgets.help.search;

import com.mathworks.search.SearchExpression;

/**
 * Search criteria that includes the root search expression as well as the products to be searched.
 * 
 */
public class SearchCriteria {

    private SearchExpression fExpression;
    private String[] fProducts;
    private boolean fUseProductFilter = true;
    
    public SearchCriteria(final SearchExpression expression) {
        fExpression = expression;
    }

    public SearchExpression getExpression() {
        return fExpression;
    }

    public void setProducts(final String... products) {
        if (products != null) {
            for(int x = 0; x < products.length; x++) {
                // Trims the caller's own array in place, so the caller sees the trimmed values; a
                // null element throws NullPointerException.
                products[x] = products[x].trim();
            }
        }
        fProducts = products;
    }

    public String[] getProducts() {
        return fProducts;
    }
    
    public void setUseProductFilter(final boolean useIt){
        fUseProductFilter = useIt;
    }
    
    public boolean getUseProductFilter(){
        // True only when no products are set (null or empty) and the flag is on; after
        // setProducts("x") this is false whatever the flag.
        return (fProducts == null || fProducts.length == 0) && fUseProductFilter;
    }
    
    @Override
    public String toString() {
       return fExpression.toString();
    }
}
