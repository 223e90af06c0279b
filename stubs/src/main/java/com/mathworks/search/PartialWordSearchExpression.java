// Stand-in for the platform's search library (com.mathworks.search), written from its callers.
package com.mathworks.search;

/** A search for the start of a word. */
public class PartialWordSearchExpression extends UnarySearchExpression {
    public PartialWordSearchExpression(String searchString, BooleanSearchOperator operator) {
        super(searchString, operator);
    }

    @Override
    public void accept(SearchVisitor visitor) throws SearchException {
        visitor.visit(this);
    }
}
