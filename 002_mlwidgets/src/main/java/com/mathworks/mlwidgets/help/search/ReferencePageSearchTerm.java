/*
 * A "ref:" term naming one function; it is never negated and dispatches itself to the visitor's
 * overload for its type.
 */
package com.mathworks.mlwidgets.help.search;

/**
 * Represents a "ref:" term: the reference page of a function.
 */
public class ReferencePageSearchTerm implements SearchTerm {

    private final String fFunctionName;

    public ReferencePageSearchTerm(String functionName) {
        fFunctionName = functionName;
    }

    public String getFunctionName() {
        return fFunctionName;
    }

    public boolean isNegated() {
        return false;
    }

    public void accept(SearchVisitor visitor) throws SearchException {
        visitor.visit(this);
    }

    /**
     * Prints back in its parsed form; for example, the function name plot gives "ref:plot".
     */
    public String toString() {
        return "ref:" + fFunctionName;
    }
}
