package com.mathworks.mlwidgets.help.search;

/**
 * Represents the start of a word - a term ending in an asterisk
 */
public class PartialWordSearchTerm extends UnarySearchTerm {

    public PartialWordSearchTerm(String searchString, boolean isNegated) {
        super(searchString, isNegated);
    }

    public void accept(SearchVisitor visitor) throws SearchException {
        visitor.visit(this);
    }

    public String toString() {
        if (isNegated()) {
            // A negated term prints with "NOT " in front, as in NOT plo*.
            return "NOT" + ' ' + getSearchString();
        }
        return getSearchString();
    }
}
