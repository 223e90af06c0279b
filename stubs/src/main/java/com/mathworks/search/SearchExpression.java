// Stand-in for the platform's search library (com.mathworks.search), written from its callers.
package com.mathworks.search;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A node of a parsed search: an operator, the fields it searches (none: the visitor's defaults). */
public abstract class SearchExpression {
    private BooleanSearchOperator fOperator = BooleanSearchOperator.SHOULD_OCCUR;
    private List<WeightedSearchField> fFields;

    protected SearchExpression() {
    }

    protected SearchExpression(BooleanSearchOperator operator) {
        fOperator = operator;
    }

    public BooleanSearchOperator getBooleanOperator() {
        return fOperator;
    }

    public void setBooleanOperator(BooleanSearchOperator operator) {
        fOperator = operator;
    }

    public void addSearchField(SearchField<?> field) {
        if (fFields == null) {
            fFields = new ArrayList<>();
        }
        fFields.add(field instanceof WeightedSearchField ? (WeightedSearchField) field : new WeightedSearchField(field));
    }

    /** The fields named for this expression, or null when it names none. */
    public Collection<WeightedSearchField> getSearchFields() {
        return fFields;
    }

    public abstract void accept(SearchVisitor visitor) throws SearchException;
}
