/*
 * Base for single-clause terms; it holds the search text and a negation flag, set once in the
 * constructor through private setters. Equality compares the exact runtime class name, the text
 * and the flag, so a SimpleSearchTerm "foo" never equals another term type with the same text.
 */
package com.mathworks.mlwidgets.help.search;

/**
 * Abstract base class for the key clauses in a search
 */
public abstract class UnarySearchTerm implements SearchTerm {

    private String fSearchString;
    private boolean fNegated;


    protected UnarySearchTerm(String searchString, boolean isNegated) {
        setSearchString(searchString);
        setNegated(isNegated);
    }


    public String getSearchString() {
        return fSearchString;
    }

    private void setSearchString(String searchString) {
        fSearchString = searchString;
    }

    public boolean isNegated() {
        return fNegated;
    }

    private void setNegated(boolean negated) {
        fNegated = negated;
    }

    /**
     * Hands any UnarySearchTerm to the typed overload; every other object is unequal.
     */
    public boolean equals(Object obj) {
        if (obj instanceof UnarySearchTerm) {
            return equals((UnarySearchTerm) obj);
        }
        return false;
    }

    public boolean equals(UnarySearchTerm unarySearchTerm) {
        return (getClass().getName().equals(unarySearchTerm.getClass().getName()) &&
                getSearchString().equals(unarySearchTerm.getSearchString()) &&
                isNegated() == unarySearchTerm.isNegated());
    }


}
