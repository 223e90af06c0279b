package com.mathworks.mlwidgets.help.search;

/**
 * <p>SearchCriteria.java</p>
 * @hidden  
 */
public class SearchCriteria {
    private SearchExpression fExpression;
    private String fSearchString;
    private String[] fProducts;
    private boolean fUseProductFilter = true;    
    
    public SearchExpression getExpression() {
        return fExpression;
    }
    public void setExpression(SearchExpression expression) {
        fExpression = expression;
    }
    public String getSearchString() {
        return fSearchString;
    }
    public void setSearchString(String searchString) {
        fSearchString = searchString;
    }
    /**
     * Sets the array of product names to use in searching. This method trims
     * the leading and trailing whitespace from each product name.
     */
    public void setProducts(String[] products) {
		// The caller's array is trimmed in place and kept by reference, not copied.
		if(products != null) {
			for(int i=0; i<products.length; i++) {
				//  trim all whitespace from product name
				products[ i ] = products[ i ].trim();
			}
		}
        fProducts = products;
    }
    public String[] getProducts() {
        return fProducts;
    }   
    public void setUseProductFilter(boolean useProductFilter) {
        fUseProductFilter = useProductFilter;
    }
    public boolean getUseProductFilter() {
        // An explicit, non-empty product list always overrides the product filter setting.
        if (fProducts != null && fProducts.length > 0) {
            return false;
        } else {
            return fUseProductFilter;
        }            
    }
}
