// Stand-in for the platform's com.mathworks.search class SearchCriteria, written from its callers.
package com.mathworks.search;

public class SearchCriteria {
    public SearchCriteria() {}
    public SearchCriteria(com.mathworks.search.SearchExpression a0) {}
}
