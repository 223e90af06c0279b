// Stand-in for the platform's com.mathworks.search class SearchCriteria, written from its callers.
package com.mathworks.search;

public class SearchCriteria {
    private SearchExpression fExpression;
    public SearchCriteria() {}
    public SearchCriteria(com.mathworks.search.SearchExpression expression) { fExpression = expression; }
    public SearchExpression getExpression() { return fExpression; }
}
