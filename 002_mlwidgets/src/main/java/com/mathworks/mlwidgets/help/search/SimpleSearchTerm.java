package com.mathworks.mlwidgets.help.search;

/**
 * Represents a simple search term - a single word with no special punctuation
 * or spacing
 */
public class SimpleSearchTerm extends UnarySearchTerm {

    SimpleSearchTerm(String searchString, boolean isNegated) {
        super(searchString, isNegated);
    }

    public void accept(SearchVisitor visitor) throws SearchException {
        visitor.visit(this);
    }

    public String toString() {
        if (isNegated()) {
            return "NOT" + ' ' + getSearchString();
        }
        return getSearchString();
    }




}
