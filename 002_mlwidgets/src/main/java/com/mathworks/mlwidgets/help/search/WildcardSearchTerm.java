/*
 * A term whose text keeps its stars where they were typed, e.g. "pl*t"; toString shows negation as
 * a NOT prefix. accept passes this type to the visitor, so its matching visit overload runs.
 */
package com.mathworks.mlwidgets.help.search;

/**
 * Represents a complex search term - containing an asterisk
 * within the term
 */
public class WildcardSearchTerm extends UnarySearchTerm {

    public static final char WILDCARD_CHARACTER = '*';

    public void accept(SearchVisitor visitor) throws SearchException {
        visitor.visit(this);
    }

    public WildcardSearchTerm(String searchString, boolean isNegated) {
       super(searchString, isNegated);
    }

    public String toString() {
        if (isNegated()) {
            return  "NOT" + ' ' + getSearchString();
        }
        return getSearchString();
    }


}
