// Stand-in for the platform's com.mathworks.search class SearchCriteria, written from its callers.
package com.mathworks.search;

public class SearchCriteria {
    private SearchExpression fExpression;
    public SearchCriteria() {}
    public SearchCriteria(com.mathworks.search.SearchExpression a0) { fExpression = a0; }
    public SearchExpression getExpression() { return fExpression; }
}
