/*
 * A quoted phrase term of a parsed search string; it dispatches itself to the visitor's overload
 * for its type and prints as its search string.
 */
package com.mathworks.mlwidgets.help.search;

/**
 * Represents an exact phrase - a quoted string of words
 */
public class ExactPhraseSearchTerm extends UnarySearchTerm {

    public ExactPhraseSearchTerm(String searchString, boolean isNegated) {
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
