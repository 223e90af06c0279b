// Stand-in for the platform's search library (com.mathworks.search), written from its callers.
package com.mathworks.search;

/** A search for a word. */
public class SimpleSearchExpression extends UnarySearchExpression {
    public SimpleSearchExpression(String searchString, BooleanSearchOperator operator) {
        super(searchString, operator);
    }

    public SimpleSearchExpression(String searchString) {
        this(searchString, BooleanSearchOperator.SHOULD_OCCUR);
    }

    @Override
    public void accept(SearchVisitor visitor) throws SearchException {
        visitor.visit(this);
    }
}
