/*
 * A term each result must contain; it dispatches itself to the visitor's overload for its type and
 * prints as its search string.
 */
package com.mathworks.mlwidgets.help.search;

/**
 * Represents a term that each result must contain
 */
public class MandatorySearchTerm extends UnarySearchTerm {

    public MandatorySearchTerm(String searchString, boolean isNegated) {
        super(searchString, isNegated);
    }

    public void accept(SearchVisitor visitor) throws SearchException {
        visitor.visit(this);
    }

    public String toString() {
        // A negated term prints with "NOT " before its search string.
        if (isNegated()) {
            return "NOT" + ' ' + getSearchString();
        }
        return getSearchString();
    }
}
