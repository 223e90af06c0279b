/*
 * Holds one word as a search term, sends visitors to their SimpleSearchExpression overload, and
 * renders itself as the bare word, with a "NOT " prefix only when the operator is MUST_NOT_OCCUR.
 */
package com.mathworks.mlwidgets.help.search;

/**
 * A SimpleSearchExpression represents a word.
 */
public class SimpleSearchExpression extends UnarySearchExpression {

    /**
     * Package-private, so instances are created only from within this package, for example by the
     * parser and SearchUtils.
     */
    SimpleSearchExpression(final String aSearchString, final BooleanSearchOperator aOp) {
        super(aSearchString, aOp);
    }

    @Override
    public void accept(final SearchVisitor aVisitor) throws SearchException {
        aVisitor.visit(this);
    }

    public String toString() {
        if (getBooleanOperator().equals(BooleanSearchOperator.MUST_NOT_OCCUR)) {
            return "NOT " + getSearchString();
        } else {
            return getSearchString();
        }
    }

}
