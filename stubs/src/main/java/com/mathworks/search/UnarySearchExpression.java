// Stand-in for the platform's search library (com.mathworks.search), written from its callers.
package com.mathworks.search;

/** A search for one string. */
public abstract class UnarySearchExpression extends SearchExpression {
    private final String fSearchString;

    protected UnarySearchExpression(String searchString, BooleanSearchOperator operator) {
        super(operator);
        fSearchString = searchString;
    }

    public String getSearchString() {
        return fSearchString;
    }

    @Override
    public String toString() {
        return getBooleanOperator() == BooleanSearchOperator.MUST_NOT_OCCUR ? "NOT " + fSearchString : fSearchString;
    }
}
