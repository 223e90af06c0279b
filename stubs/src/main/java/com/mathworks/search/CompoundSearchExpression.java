// Stand-in for the platform's search library (com.mathworks.search), written from its callers.
package com.mathworks.search;

import java.util.ArrayList;
import java.util.List;

/** A group of expressions, combined by each one's operator. */
public class CompoundSearchExpression extends SearchExpression {
    private final List<SearchExpression> fExpressions = new ArrayList<>();

    public CompoundSearchExpression() {
    }

    public CompoundSearchExpression(List<? extends SearchExpression> expressions) {
        fExpressions.addAll(expressions);
    }

    public void addExpression(SearchExpression expression) {
        fExpressions.add(expression);
    }

    public List<SearchExpression> getExpressions() {
        return fExpressions;
    }

    @Override
    public void accept(SearchVisitor visitor) throws SearchException {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (SearchExpression e : fExpressions) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(e);
        }
        return sb.toString();
    }

    public CompoundSearchExpression(SearchExpression[] expressions) {
        this(java.util.Arrays.asList(expressions));
    }
}
