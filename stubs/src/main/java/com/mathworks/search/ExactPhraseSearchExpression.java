// Stand-in for the platform's search library (com.mathworks.search), written from its callers.
package com.mathworks.search;

/** A search for an exact phrase. */
public class ExactPhraseSearchExpression extends UnarySearchExpression {
    public ExactPhraseSearchExpression(String searchString, BooleanSearchOperator operator) {
        super(searchString, operator);
    }

    @Override
    public void accept(SearchVisitor visitor) throws SearchException {
        visitor.visit(this);
    }
}
